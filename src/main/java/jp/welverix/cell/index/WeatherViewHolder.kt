/*
 * Binds today's weather summary into a row. It sets the description text, falling back to an error
 * string when blank, the max and min temperatures, and the precipitation probability next to a
 * fixed rain icon. Up to three remote images are loaded with Glide into the base, time-modifier
 * and becoming slots. setImages hides every slot first, and loadImage shows only the slots it
 * fills.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import jp.welverix.R
import jp.welverix.model.content.Content
import jp.welverix.model.content.WeatherContent
import jp.welverix.model.tabs.TabId

class WeatherViewHolder(val view: View) : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {

    private val imageWeatherBase: ImageView = view.findViewById(R.id.image_weather_base)!!
    private val imageWeatherTimemodifier: ImageView = view.findViewById(R.id.image_weather_timemodifier)!!
    private val imageWeatherBecoming: ImageView = view.findViewById(R.id.image_weather_becoming)!!

    private val textWeather: TextView = view.findViewById(R.id.text_weather)!!
    private val textWeatherMaxTemp: TextView = view.findViewById(R.id.text_max_temp)!!
    private val textWeatherMinTemp: TextView = view.findViewById(R.id.text_min_temp)!!
    private val textWeatherRain: TextView = view.findViewById(R.id.text_rain)!!
    private val imageWeatherRain: ImageView = view.findViewById(R.id.image_rain)!!

    /**
     * The slot is shown before the load starts, and Glide fills the image later, tied to the given
     * context.
     */
    private fun loadImage(context: Context, view: ImageView, url: String) {
        view.visibility = View.VISIBLE
        Glide.with(context)
                .load(url)
                .into(view)
    }

    private fun setImages(context: Context, images: List<String>) {
        // All three slots are reset to GONE because rows are recycled, and without this a slot
        // filled on an earlier bind would stay visible.
        imageWeatherBase.visibility = View.GONE
        imageWeatherTimemodifier.visibility = View.GONE
        imageWeatherBecoming.visibility = View.GONE
        // One image fills only base, two fill base and becoming with the time-modifier slot left
        // hidden, and three or more fill base, time-modifier and becoming in order, ignoring any
        // after the third.
        when (images.size) {
            1 -> loadImage(context, imageWeatherBase, images[0])
            2 -> {
                loadImage(context, imageWeatherBase, images[0])
                loadImage(context, imageWeatherBecoming, images[1])
            }
            // With an empty list all three slots stay GONE.
            0 -> Unit
            else -> {
                loadImage(context, imageWeatherBase, images[0])
                loadImage(context, imageWeatherTimemodifier, images[1])
                loadImage(context, imageWeatherBecoming, images[2])
            }
        }
    }

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val weatherContent = content as WeatherContent
        // A description that is empty or only whitespace is replaced by
        // R.string.error_lifeline_weather.
        textWeather.text = if (weatherContent.today.summary.description.isBlank()) context.getText(R.string.error_lifeline_weather) else weatherContent.today.summary.description
        // The temperatures and the probability are shown exactly as given, with no formatting
        // here.
        textWeatherMaxTemp.text = weatherContent.today.summary.maxTemp
        textWeatherMinTemp.text = weatherContent.today.summary.minTemp
        textWeatherRain.text = weatherContent.today.summary.precipitationProbability
        imageWeatherRain.setImageResource(R.drawable.ic_icn_cell_lifeline_situation_weather_rainypercent)
        setImages(context, weatherContent.today.summary.images)
    }
}
