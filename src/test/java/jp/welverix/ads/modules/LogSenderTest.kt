/*
 * Checks the ad log batch in two ways: the formatter's output, decoded from Base64 and split into
 * JSON lines with a fixed set of keys, and the dispatcher's handling of logs stored while the
 * server address points at an unreachable port. Those logs must be posted once the address is
 * restored and never again. Both tests start a Host first; the second one needs it so the
 * distributor can fetch a real ad from the local server.
 */
package jp.welverix.ads.modules

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import jp.welverix.Host
import jp.welverix.ads.DistributeCommand
import jp.welverix.ads.DistributeResult
import jp.welverix.ads.Distributor
import jp.welverix.ads.distribute
import jp.welverix.ads.infrastructure.realm.entites.LogEntity
import jp.welverix.ads.inquire
import jp.welverix.ads.services.Job
import jp.welverix.ads.services.LogDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/** The ad log batch: its format, and logs kept until the server has taken them. */
@RunWith(RobolectricTestRunner::class)
class LogSenderTest {

    @Test
    fun batchIsBase64OfJsonLines() {
        // The host is only started so that LogDispatcher.aaid gets filled in, because the expected
        // uid below reads it.
        Host().use { host -> host.waitUntil { LogDispatcher.aaid != null } }
        val first = LogEntity().apply { placementId = "p<1>"; event = "impression"; adId = "ad-1"; option = "aditem=1" }
        val lines = String(Base64.getDecoder().decode(JsonLinesFormatter().formatLogs(listOf(first, LogEntity())))).split("\n")
        // Two logs give three parts because every line ends with a newline, so the split leaves an
        // empty third string.
        assertEquals(3, lines.size)
        assertEquals("", lines[2])
        assertTrue(lines[0].contains("\"pid\":\"p<1>\""))
        val expected = JsonObject().apply {
            addProperty("v", "2017.10"); addProperty("seq", first.sequence); addProperty("pid", "p<1>")
            addProperty("ev", "impression"); addProperty("id", "ad-1"); addProperty("op", "aditem=1"); addProperty("uid", LogDispatcher.aaid)
        }
        assertEquals(expected, JsonParser.parseString(lines[0]))
        assertTrue(first.sequence.startsWith(LogDispatcher.udid + ":"))
        // A blank LogEntity still yields all seven keys.
        assertEquals(setOf("v", "seq", "pid", "ev", "id", "op", "uid"), JsonParser.parseString(lines[1]).asJsonObject.keySet())
    }

    @Test
    fun logsStayWhileTheServerIsUnreachableAndAreSentOnce() {
        Host().use { host ->
            var result: DistributeResult? = null
            Distributor.request("placement_direct").inquire { DistributeCommand.EXECUTE }.distribute { result = it }
            host.waitUntil { result != null }
            val ad = (result as DistributeResult.Success).adQueue.nextAd()!!

            // Port 1 on the loopback address refuses connections, so both sends fail and the logs
            // must stay stored; the zero-count check below proves nothing got through.
            System.setProperty("welverix.server", "http://127.0.0.1:1/")
            ad.sendImpression()
            ad.sendClick()
            host.settle(500)
            System.setProperty("welverix.server", host.server.baseUrl())
            assertEquals(0, host.server.adLogs().size)

            LogDispatcher.immediately(Job.LOG)
            host.waitUntil { host.server.adLogs().size >= 2 }
            host.settle(300)
            // A second immediate send after the first delivery must not post the same two logs
            // again, which the final list of exactly two events confirms.
            LogDispatcher.immediately(Job.LOG)
            host.settle(500)
            assertEquals(listOf("impression", "click"), host.server.adLogs().map { it["ev"].asString })
        }
    }
}
