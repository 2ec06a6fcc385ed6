/*
 * Groups a flat list of regions under their provinces: asMap indexes cities by province id, and
 * areas by province id and then city id. The getters read these maps, so asMap must run after
 * setProvince and setCity and before getCitys or getAreas.
 */
package com.norrinix.ykt.wiget.address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChinaCitys {
    private java.util.List<ProvinceBean> province;
    private java.util.List<CityBean> city;

    public HashMap<Integer, ArrayList<CityBean>> cityMap;
    public HashMap<Integer, HashMap<Integer,ArrayList<CityBean>>> areaMap;

    public void asMap() {
        cityMap = new HashMap<>();
        areaMap = new HashMap<>();
        for (ProvinceBean pro : province) {
            cityMap.put(pro.getId(), new ArrayList<CityBean>());
            areaMap.put(pro.getId(), new HashMap<Integer,ArrayList<CityBean>>());
        }
        // Entries with parent_city_id 0 are cities; all others are areas filed under their
        // parent_city_id. Each parent_id must be one of the province ids, otherwise the map lookup
        // yields null.
        for (CityBean city : city) {
            if (city.getParent_city_id() == 0) {
                cityMap.get(city.getParent_id()).add(city);
                areaMap.get(city.getParent_id()).put(city.getId(),new ArrayList<CityBean>());
            } else {
                // Creates the area list on demand when an area is met before its city's list
                // exists.
                if(areaMap.get(city.getParent_id()).get(city.getParent_city_id())==null){
                    areaMap.get(city.getParent_id()).put(city.getParent_city_id(),new ArrayList<CityBean>());
                }
                areaMap.get(city.getParent_id()).get(city.getParent_city_id()).add(city);
            }

        }

    }

    public java.util.List<ProvinceBean> getProvince() {
        return province;
    }

    public void setProvince(java.util.List<ProvinceBean> provinceBeans) {
        this.province = provinceBeans;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    public List<CityBean> getCitys(ProvinceBean pb) {
        return cityMap.get(pb.getId());
    }

    public List<CityBean> getAreas(int proId,int cityId) {
        List<CityBean> l= areaMap.get(proId).get(cityId);
        // The placeholder is added to the stored list itself, so it stays in the map; later calls
        // see a non-empty list and add no second one.
        if(l.size()==0)l.add(new CityBean("全部区域"));
        return l;
    }

    public List<CityBean> getAreas(CityBean cb) {
        List<CityBean> l= areaMap.get(cb.getParent_id()).get(cb.getId());
        if(l.size()==0)l.add(new CityBean("全部区域"));
        return l;
    }


}
