package com.home.softoutfit.api.maps;

//地图Marker上附带的设计师信息
public class MarkerObject {
    //保存设计师ID
    public String designer_id;
    //保存相应的性别值，默认为-1为未知
    //0为男，2为女，3为设计公司
    public int sex = -1;
}
