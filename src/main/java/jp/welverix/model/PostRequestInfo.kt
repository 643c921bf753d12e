/*
 * Request info that carries an OkHttp body for a POST call.
 */
package jp.welverix.model

import okhttp3.RequestBody

class PostRequestInfo(val param: RequestBody): RequestInfo()
