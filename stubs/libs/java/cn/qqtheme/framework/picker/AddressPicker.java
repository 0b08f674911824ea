/*
 * Replacement for the AndroidPicker address picker (cn.qqtheme), which no registry here serves:
 * show() offers the provinces in a dialog, then the chosen province's cities, then the chosen city's
 * counties, and hands the three choices to the listener.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker {
    private final Activity activity;
    private final ArrayList<Province> provinces;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        choose("请选择省份", provinces, new Chosen<Province>() {
            public void on(final Province province) {
                choose("请选择城市", province.getCities(), new Chosen<City>() {
                    public void on(final City city) {
                        choose("请选择区县", city.getCounties(), new Chosen<County>() {
                            public void on(County county) {
                                if (listener != null) {
                                    listener.onAddressPicked(province, city, county);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private <A extends Area> void choose(String title, final List<A> areas, final Chosen<A> chosen) {
        int n = areas == null ? 0 : areas.size();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = areas.get(i).getAreaName();
        }
        // Each level is a plain list dialog, and the next opens only after a pick; the library
        // instead shows the three levels as wheel columns in one picker.
        new AlertDialog.Builder(activity).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                chosen.on(areas.get(which));
            }
        }).setNegativeButton("取消", null).show();
    }

    private interface Chosen<A> {
        void on(A area);
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    public abstract static class Area {
        private String areaId;
        private String areaName;

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }

    public static class Province extends Area {
        private ArrayList<City> cities = new ArrayList<City>();

        public ArrayList<City> getCities() {
            return cities;
        }

        public void setCities(ArrayList<City> cities) {
            this.cities = cities;
        }
    }

    public static class City extends Area {
        private ArrayList<County> counties = new ArrayList<County>();

        public ArrayList<County> getCounties() {
            return counties;
        }

        public void setCounties(ArrayList<County> counties) {
            this.counties = counties;
        }
    }

    public static class County extends Area {
    }
}
