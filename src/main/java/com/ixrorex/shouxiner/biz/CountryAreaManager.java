/*
 * Loads a country, province, city and area hierarchy from a bundled JSON asset and keeps it in a
 * lazily created singleton. getCountriesAsync parses on a background task until a load succeeds
 * and then answers from the stored array; each nested level reads its child array from its own
 * JSON object in onAfterFillJsonModel.
 */
package com.ixrorex.shouxiner.biz;

import android.os.AsyncTask;

import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonMappingManager;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.AssetsUtil;

import java.util.List;

import org.json.JSONObject;

public class CountryAreaManager {
    private static CountryAreaManager mInstance;

    /**
     * Null until a parse succeeds; once set it is never cleared, so later calls skip loading.
     */
    private Country[] mCountries;

    public static CountryAreaManager getInstance() {
        if (mInstance == null) {
            mInstance = new CountryAreaManager();
        }
        return mInstance;
    }

    private CountryAreaManager() {
    }

    public void getCountriesAsync(final IAsyncComplete<Country[]> listener) {
        // While mCountries is null, each call starts its own background load.
        if (mCountries == null) {
            CachedThreadPool.getInstance().execute(new AsyncTask<Void, Void, Country[]>() {
                @Override
                protected Country[] doInBackground(Void... params) {
                    String str = AssetsUtil.getFileString("country_area.json"); // 从assets文件夹中加载配置项的JSON字符串

                    try {
                        JSONObject obj = new JSONObject(str);
                        List<Country> lst = JsonMappingManager.getModelListByJsonArray(Country.class, obj.optJSONArray("countrys"));
                        if (lst != null) {
                            mCountries = lst.toArray(new Country[lst.size()]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returns the shared field, so a parse error or a missing "countrys" array
                    // reports null and leaves the next call to try again.
                    return mCountries;
                }

                @Override
                protected void onPostExecute(Country[] countries) {
                    listener.onComplete(countries);
                }
            });
        } else {
            // Cached path: the listener is called directly, without starting a task.
            listener.onComplete(mCountries);
        }
    }

    /**
     * toString returns only the name, so anything that renders these objects through toString
     * shows the name.
     */
    public static class Entity implements IJsonModel {
        public String id;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Area extends Entity {
        public String zipCode;
    }

    @JsonCustomFill
    public static class City extends Entity {
        public String code;
        public String zipCode;

        @JsonIgnore
        public Area[] areas;

        /**
         * Fills areas from this object's "areas" array in the JSON.
         */
        private void onAfterFillJsonModel(JSONObject dataObj) {
            List<Area> areaList = JsonMappingManager.getModelListByJsonArray(Area.class, dataObj.optJSONArray("areas"));
            areas = areaList.toArray(new Area[areaList.size()]);
        }
    }

    @JsonCustomFill
    public static class Province extends Entity {
        @JsonIgnore
        public City[] citys;

        private void onAfterFillJsonModel(JSONObject dataObj) {
            List<City> cityList = JsonMappingManager.getModelListByJsonArray(City.class, dataObj.optJSONArray("citys"));
            citys = cityList.toArray(new City[cityList.size()]);
        }
    }

    @JsonCustomFill
    public static class Country extends Entity {
        @JsonIgnore
        public Province[] provinces;

        /**
         * Provinces, and through them cities and areas, are built the same way one level down,
         * giving country, provinces, cities, areas.
         */
        private void onAfterFillJsonModel(JSONObject dataObj) {
            List<Province> provinceList = JsonMappingManager.getModelListByJsonArray(Province.class, dataObj.optJSONArray("provinces"));
            provinces = provinceList.toArray(new Province[provinceList.size()]);
        }
    }
}
