/*
 * Stand-in for the city picker library (com.lljjcoder citypicker), which is not served here.
 * Like the library's JD-style picker it reads the area list from the app's assets
 * (china_city_data.json: provinces, each with cityList, each with cityList of districts) and lets
 * the user pick province, then city, then district, each in a list dialog; the last pick calls
 * the listener's onSelected, and backing out calls onCancel.
 */
package com.lljjcoder.style.cityjd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JDCityPicker {

    private Context context;
    private JSONArray provinces = new JSONArray();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open("china_city_data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            provinces = new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            provinces = new JSONArray();
        }
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        choose("请选择省份", provinces, new Picked() {
            @Override
            public void picked(final JSONObject province) {
                choose("请选择城市", province.optJSONArray("cityList"), new Picked() {
                    @Override
                    public void picked(final JSONObject city) {
                        choose("请选择区县", city.optJSONArray("cityList"), new Picked() {
                            @Override
                            public void picked(JSONObject district) {
                                if (listener != null) {
                                    listener.onSelected(
                                            new ProvinceBean(province.optString("id"), province.optString("name")),
                                            new CityBean(city.optString("id"), city.optString("name")),
                                            new DistrictBean(district.optString("id"), district.optString("name")));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private interface Picked {
        void picked(JSONObject item);
    }

    private void choose(String title, final JSONArray items, final Picked picked) {
        final JSONArray list = items == null ? new JSONArray() : items;
        String[] names = new String[list.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.optJSONObject(i).optString("name");
        }
        // Each level is its own AlertDialog here, where the library shows all three levels in one
        // bottom popup with tabs, so the user cannot step back to an earlier level, and cancelling
        // any of the dialogs calls onCancel.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        picked.picked(list.optJSONObject(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
