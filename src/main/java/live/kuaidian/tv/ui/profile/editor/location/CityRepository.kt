/*
 * Reads a bundled JSON asset into an ordered map of region lists keyed by string, then derives a
 * flat list of province tags from it. loadCities wraps the work in a Completable, so nothing is
 * read until it is subscribed. After that, mCityMap and mProvinces hold the results, and the
 * specialMap entries follow the parsed tags.
 */
package live.kuaidian.tv.ui.profile.editor.location

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.rxjava3.core.Completable
import live.kuaidian.tv.model.user.region.Region
import live.kuaidian.tv.model.user.region.RegionTag
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

class CityRepository {

    /**
     * Insertion-ordered, so the province tags follow the JSON's key order; the 40 is only an
     * initial capacity.
     */
    var mCityMap: MutableMap<String, List<Region>> =
        Collections.synchronizedMap(LinkedHashMap(40))

    var mProvinces: MutableList<RegionTag> =
        Collections.synchronizedList<RegionTag>(ArrayList())

    var specialMap: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap<String,String>(40))
    
    init {
        specialMap["xianggang"] = "香港"
        specialMap["aomen"] ="澳门"
        specialMap["taiwan"] ="台湾"
    }

    fun loadCities(context: Context): Completable {
        return Completable.fromAction {
            parseCities(context)
        }
    }

    private fun parseCities(context: Context) {
        val json = readCityJson(context)
        val loadCityMap = JSON.parseObject(json, CityMapType())
        // putAll merges rather than replaces: a second load overwrites matching keys but keeps
        // keys absent from the new JSON.
        this.mCityMap.putAll(loadCityMap)
        val provinces = mutableListOf<RegionTag>()
        // Each non-empty list yields one tag, named from its first region's city field and coded
        // by the map key; empty lists are skipped.
        this.mCityMap.forEach { item ->
            if (item.value.isNotEmpty()) {
                provinces.add(RegionTag(item.value[0].city, item.key, false))
            }
        }
        
        // Clearing before refilling keeps repeated loads from duplicating tags, including the
        // specialMap ones added next.
        this.mProvinces.clear()
        this.mProvinces.addAll(provinces)
        
        this.specialMap.forEach{ item->
            this.mProvinces.add(RegionTag(item.value, item.key,true))
        }
    }

    private fun readCityJson(context: Context): String {
        return try {
            context.assets.open("location/city.json").use { stream ->
                val s = ByteArray(8 * 1024)
                // Collect all bytes first so multi-byte characters are not split between reads
                val text = ByteArrayOutputStream()
                while (true) {
                    // read returns -1 at end of stream, which ends the loop; the bytes are decoded
                    // once at the end, in the platform default charset.
                    val size = stream.read(s)
                    if (size > 0) {
                        text.write(s, 0, size)
                    } else {
                        break
                    }
                }
                text.toString()
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Passes the generic map type to fastjson so values parse as Region lists instead of untyped
     * objects.
     */
    class CityMapType : TypeReference<LinkedHashMap<String, List<Region>>>()
}
