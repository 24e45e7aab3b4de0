/*
 * Supplies two lookup tables from region code to region name: one with Chinese names only, one
 * with a Latin-letter tag prefixed to each Chinese name. Both hold the same 36 keys, 31 two-digit
 * province-level codes plus five four-digit city codes, and each call builds and returns a new
 * map.
 */
package kd.imc.rim.file.utils;

import java.util.HashMap;
import java.util.Map;

public class AreaUtil {
    /**
     * A new HashMap is created on every call, so changes a caller makes to the returned map do not
     * affect later calls.
     */
    public static Map<String,String> getAreaMap() {
        Map<String,String> areaMap = new HashMap<>(32);
        areaMap.put("11","北京市");
        areaMap.put("12","天津市");
        areaMap.put("13","河北省");
        areaMap.put("14","山西省");
        areaMap.put("15","内蒙古自治区");
        areaMap.put("21","辽宁省");
        // Four-digit city codes sit beside their province code as separate keys: "21" gives 辽宁省
        // and "2102" gives 大连市, so a lookup by a two-digit prefix never reaches a city entry.
        areaMap.put("2102","大连市");
        areaMap.put("22","吉林省");
        areaMap.put("23","黑龙江省");
        areaMap.put("31","上海市");
        areaMap.put("32","江苏省");
        areaMap.put("33","浙江省");
        areaMap.put("3302","宁波市");
        areaMap.put("34","安徽省");
        areaMap.put("35","福建省");
        areaMap.put("3502","厦门市");
        areaMap.put("36","江西省");
        areaMap.put("37","山东省");
        areaMap.put("3702","青岛市");
        areaMap.put("41","河南省");
        areaMap.put("42","湖北省");
        areaMap.put("43","湖南省");
        areaMap.put("44","广东省");
        areaMap.put("4403","深圳市");
        areaMap.put("45","广西壮族自治区");
        areaMap.put("46","海南省");
        areaMap.put("50","重庆市");
        areaMap.put("51","四川省");
        areaMap.put("52","贵州省");
        areaMap.put("53","云南省");
        areaMap.put("54","西藏自治区");
        areaMap.put("61","陕西省");
        areaMap.put("62","甘肃省");
        areaMap.put("63","青海省");
        areaMap.put("64","宁夏回族自治区");
        areaMap.put("65","新疆维吾尔自治区");
        return areaMap;
    }

    /**
     * Same keys as getAreaMap; each value is a Latin tag, a hyphen, then the Chinese name, so
     * splitting at the first hyphen separates the two parts.
     */
    public static Map<String,String> getJJZAreaMap() {
        Map<String,String> areaMap = new HashMap<>(32);
        areaMap.put("11","BEIJING-北京市");
        areaMap.put("12","TIANJIN-天津市");
        areaMap.put("13","HEIBEI-河北省");
        areaMap.put("14","SHANXI-山西省");
        areaMap.put("15","NEIMENG-内蒙古自治区");
        areaMap.put("21","NIAOLING-辽宁省");
        areaMap.put("2102","DALIAN-大连市");//大连
        areaMap.put("22","JINING-吉林省");
        areaMap.put("23","HEILONGJIANG-黑龙江省");
        areaMap.put("31","SHANGHAI-上海市");
        areaMap.put("32","JIANGSU-江苏省");
        areaMap.put("33","ZHEJIANG-浙江省");
        areaMap.put("3302","NINGBO-宁波市");//宁波
        areaMap.put("34","ANHUI-安徽省");
        areaMap.put("35","FUJIAN-福建省");
        areaMap.put("3502","XIAMEN-厦门市");//厦门
        areaMap.put("36","JIANGXI-江西省");
        areaMap.put("37","SHANDONG-山东省");
        areaMap.put("3702","QINGDAO-青岛市");//青岛
        areaMap.put("41","HENAN-河南省");
        areaMap.put("42","HUBEI-湖北省");
        areaMap.put("43","HUNAN-湖南省");
        areaMap.put("44","GUANGDONG-广东省");
        areaMap.put("4403","SHENZHEN-深圳市");//深圳
        areaMap.put("45","GUANGXI-广西壮族自治区");
        areaMap.put("46","HAINAN-海南省");
        areaMap.put("50","CHONGQING-重庆市");
        areaMap.put("51","SICHUAN-四川省");
        areaMap.put("52","GUIZHOU-贵州省");
        areaMap.put("53","YUNNAN-云南省");
        areaMap.put("54","XIZANG-西藏自治区");
        // The tag SHANXI61 keeps 61 distinct from 14, which already uses SHANXI, so every tag in
        // this map is unique.
        areaMap.put("61","SHANXI61-陕西省");
        areaMap.put("62","GANSU-甘肃省");
        areaMap.put("63","QINGHAI-青海省");
        areaMap.put("64","NINGXIA-宁夏回族自治区");
        areaMap.put("65","XINJIANG-新疆维吾尔自治区");
        return areaMap;
    }


}
