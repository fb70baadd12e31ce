/*
 * Holds the data for one row of a phone country-code picker and builds the full picker list. Each
 * CountryCode is either a CATEGORY heading, which carries only a display name, or a COUNTRY row
 * with a two-letter short code, a dial code, and an optional local-number prefix and length limit.
 * getCountryCodes creates a new list of new objects on each call, and can add a frequent-countries
 * block and a letter heading before each group. getCountryIndex maps a short code to that
 * country's 1-based position in the list built without headings, so the two tables must change
 * together.
 */
package com.solnonia.login.constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are mutable through the setters, but getCountryCodes builds new objects on every call,
 * so changing one affects only the list it came from.
 */
public class CountryCode implements Serializable{

    /**
     * An explicit id keeps serialized instances tied to this value rather than to an id computed
     * from the class structure, which would change whenever a member is added.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    /*國碼*/
    private String dialCode;

    /*簡碼*/
    private String shortCode;


    /*類別或國別名稱*/
    private String name;

    /*號碼長度限制(電話號碼，不包含國碼)*/
    private int limitLength=0;

    /**
     * CATEGORY marks a heading row whose short code, dial code and prefix are empty strings and
     * whose name is the heading text; COUNTRY marks a real dialing entry.
     */
    private Type type;


    /**
     * Leading digits required of the local number, dial code excluded: "09" for TW and "1" for CN,
     * and an empty string for every other row.
     */
    private String prefix;



    /**
     * Leaves limitLength at its default 0, meaning no length rule; used for all headings and for
     * every country except TW, HK and CN.
     */
    public CountryCode(String shortCode,String name,String dialCode,String prefix,Type type){

        this.dialCode = dialCode;
        this.shortCode = shortCode;
        this.prefix =prefix;
        this.name = name;
        this.type = type;
    }


    /**
     * Same as the five-argument form but also sets the length limit; in the table below only TW
     * (10), HK (8) and CN (11) use it.
     */
    public CountryCode(String shortCode,String name,String dialCode,String prefix,int limitLength,Type type){

        this.dialCode = dialCode;
        this.shortCode = shortCode;
        this.prefix =prefix;
        this.name = name;
        this.type = type;
        this.limitLength = limitLength;
    }

    /**
     * With includeCategory false the list holds just the 95 COUNTRY rows, grouped by the first
     * letter of their short codes. With true it also gets one heading and eight frequent countries
     * at the front, plus one heading for each of the 21 letter groups, which makes 1 + 8 + 21 + 95
     * = 125 entries.
     */
    public static  List<CountryCode> getCountryCodes(boolean includeCategory){

        List<CountryCode> countrys = new ArrayList<CountryCode>();

        // The frequent block repeats values from the alphabetical rows as separate objects, so TW,
        // HK, CN, SG, JP, US, ML and VU each appear twice in the list with headings, and a search
        // by short code finds the frequent copy first.
        if(includeCategory) {
            countrys.add(new CountryCode("","常用國家","","",Type.CATEGORY));
            // With prefix "09" and a limit of 10, a TW local number is "09" followed by eight more
            // digits, dial code not counted.
            countrys.add(new CountryCode("TW","台灣","+886","09", 10,Type.COUNTRY));
            // HK has a length limit of 8 but an empty prefix, so any leading digits fit the rule.
            countrys.add(new CountryCode("HK","香港","+852","",8,Type.COUNTRY));
            countrys.add(new CountryCode("CN","中國","+86","1", 11,Type.COUNTRY));
            countrys.add(new CountryCode("SG","新加坡","+65","",Type.COUNTRY));
            countrys.add(new CountryCode("JP","日本","+81","",Type.COUNTRY));
            countrys.add(new CountryCode("US","美國","+1","",Type.COUNTRY));
            countrys.add(new CountryCode("ML","馬來西亞","+60","",Type.COUNTRY));
            countrys.add(new CountryCode("VU","越南","+84","",Type.COUNTRY));
        }


        // The if covers only the heading add on the next line; the country adds below it run
        // whatever includeCategory is, despite their indentation, and the same holds for every
        // later letter group.
        if(includeCategory)
        countrys.add(new CountryCode("","A","","",Type.CATEGORY));

            countrys.add(new CountryCode("AE","阿拉伯聯合大公國","+971","",Type.COUNTRY));
            countrys.add(new CountryCode("AF","阿富汗","+93","",Type.COUNTRY));
            countrys.add(new CountryCode("AG","安地瓜","+1268","",Type.COUNTRY));
            countrys.add(new CountryCode("AI","安圭拉","+1264","",Type.COUNTRY));
            countrys.add(new CountryCode("AR","阿根廷","+54","",Type.COUNTRY));
            countrys.add(new CountryCode("AT","奧地利","+43","",Type.COUNTRY));
            countrys.add(new CountryCode("AU","澳大利亞","+61","",Type.COUNTRY));
            countrys.add(new CountryCode("AW","阿魯巴","+297","",Type.COUNTRY));




        if(includeCategory)
         countrys.add(new CountryCode("","B","","",Type.CATEGORY));

            countrys.add(new CountryCode("BD","孟加拉","+880","",Type.COUNTRY));
            countrys.add(new CountryCode("BE","比利時","+32","",Type.COUNTRY));
            countrys.add(new CountryCode("BH","巴林","+973","",Type.COUNTRY));
            countrys.add(new CountryCode("BM","百慕達","+1441","",Type.COUNTRY));
            countrys.add(new CountryCode("BO","玻利維亞","+591","",Type.COUNTRY));
            countrys.add(new CountryCode("BR","巴西","+55","",Type.COUNTRY));
            countrys.add(new CountryCode("BT","不丹","+975","",Type.COUNTRY));




        if(includeCategory)
            countrys.add(new CountryCode("","C","","",Type.CATEGORY));

            // CA shares +1 with US, and KZ and RU share +7, so the dial code alone does not
            // identify a row; the short code does.
            countrys.add(new CountryCode("CA","加拿大","+1","",Type.COUNTRY));
            countrys.add(new CountryCode("CG","剛果共和國","+242","",Type.COUNTRY));
            countrys.add(new CountryCode("CH","瑞士","+41","",Type.COUNTRY));
            countrys.add(new CountryCode("CM","喀麥隆","+237","",Type.COUNTRY));
            countrys.add(new CountryCode("CN","中國","+86","1", 11,Type.COUNTRY));
            countrys.add(new CountryCode("CO","哥倫比亞","+57","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","D","","",Type.CATEGORY));

            countrys.add(new CountryCode("DE","德國","+49","",Type.COUNTRY));
            countrys.add(new CountryCode("DK","丹麥","+45","",Type.COUNTRY));
            countrys.add(new CountryCode("DO","多明尼加","+1809","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","E","","",Type.CATEGORY));

            countrys.add(new CountryCode("EG","埃及","+20","",Type.COUNTRY));
            countrys.add(new CountryCode("ES","西班牙","+34","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","F","","",Type.CATEGORY));

            countrys.add(new CountryCode("FI","芬蘭","+358","",Type.COUNTRY));
            countrys.add(new CountryCode("FJ","斐濟","+679","",Type.COUNTRY));
            countrys.add(new CountryCode("FR","法國","+33","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","G","","",Type.CATEGORY));

            countrys.add(new CountryCode("GD","格瑞那達","+1473","",Type.COUNTRY));
            countrys.add(new CountryCode("GE","喬治亞","+995","",Type.COUNTRY));
            countrys.add(new CountryCode("GH","迦納","+233","",Type.COUNTRY));
            countrys.add(new CountryCode("GR","希臘","+30","",Type.COUNTRY));
            countrys.add(new CountryCode("GT","瓜地馬拉","+502","",Type.COUNTRY));
            countrys.add(new CountryCode("GY","蓋亞那","+592","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","H","","",Type.CATEGORY));

            countrys.add(new CountryCode("HK","香港","+852","",8,Type.COUNTRY));
            countrys.add(new CountryCode("HN","宏都拉斯","+504","",Type.COUNTRY));
            countrys.add(new CountryCode("HT","海地","+509","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","I","","",Type.CATEGORY));

            countrys.add(new CountryCode("ID","印尼","+62","",Type.COUNTRY));
            countrys.add(new CountryCode("IE","愛爾蘭","+353","",Type.COUNTRY));
            countrys.add(new CountryCode("IN","印度","+91","",Type.COUNTRY));
            countrys.add(new CountryCode("IQ","伊拉克","+964","",Type.COUNTRY));
            countrys.add(new CountryCode("IS","冰島","+354","",Type.COUNTRY));
            countrys.add(new CountryCode("IT","義大利","+39","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","J","","",Type.CATEGORY));

            countrys.add(new CountryCode("JM","牙買加","+1876","",Type.COUNTRY));
            countrys.add(new CountryCode("JO","約旦","+962","",Type.COUNTRY));
            countrys.add(new CountryCode("JP","日本","+81","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","K","","",Type.CATEGORY));

            countrys.add(new CountryCode("KE","肯亞","+254","",Type.COUNTRY));
            countrys.add(new CountryCode("KH","柬埔寨","+855","",Type.COUNTRY));
            countrys.add(new CountryCode("KR","韓國","+82","",Type.COUNTRY));
            countrys.add(new CountryCode("KW","科威特","+965","",Type.COUNTRY));
            countrys.add(new CountryCode("KZ","哈薩克","+7","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","L","","",Type.CATEGORY));

            countrys.add(new CountryCode("LC","聖盧西亞","+1758","",Type.COUNTRY));
            countrys.add(new CountryCode("LK","斯里蘭卡","+94","",Type.COUNTRY));
            countrys.add(new CountryCode("LU","盧森堡","+352","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","M","","",Type.CATEGORY));

            countrys.add(new CountryCode("MA","摩洛哥","+212","",Type.COUNTRY));
            countrys.add(new CountryCode("MG","馬達加斯加","+261","",Type.COUNTRY));
            countrys.add(new CountryCode("MK","馬其頓","+389","",Type.COUNTRY));
            countrys.add(new CountryCode("ML","馬來西亞","+60","",Type.COUNTRY));
            countrys.add(new CountryCode("MO","澳門","+853","",Type.COUNTRY));
            countrys.add(new CountryCode("MV","馬爾地夫","+960","",Type.COUNTRY));
            countrys.add(new CountryCode("MX","墨西哥","+52","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","N","","",Type.CATEGORY));

            countrys.add(new CountryCode("NG","奈及利亞","+234","",Type.COUNTRY));
            countrys.add(new CountryCode("NI","尼加拉瓜","+505","",Type.COUNTRY));
            countrys.add(new CountryCode("NO","挪威","+47","",Type.COUNTRY));
            countrys.add(new CountryCode("NR","諾魯","+674","",Type.COUNTRY));
            countrys.add(new CountryCode("NZ","紐西蘭","+64","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","P","","",Type.CATEGORY));

            countrys.add(new CountryCode("PA","巴拿馬","+507","",Type.COUNTRY));
            countrys.add(new CountryCode("PG","巴布亞紐幾內亞","+675","",Type.COUNTRY));
            countrys.add(new CountryCode("PK","巴基斯坦","+92","",Type.COUNTRY));
            countrys.add(new CountryCode("PT","葡萄牙","+351","",Type.COUNTRY));
            countrys.add(new CountryCode("PY","巴拉圭","+595","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","R","","",Type.CATEGORY));

            countrys.add(new CountryCode("RO","羅馬尼亞","+40","",Type.COUNTRY));
            countrys.add(new CountryCode("RU","俄羅斯","+7","",Type.COUNTRY));
            countrys.add(new CountryCode("RW","盧旺達","+250","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","S","","",Type.CATEGORY));

            countrys.add(new CountryCode("SA","沙烏地阿拉伯","+966","",Type.COUNTRY));
            countrys.add(new CountryCode("SC","塞席爾","+248","",Type.COUNTRY));
            countrys.add(new CountryCode("SD","蘇丹","+249","",Type.COUNTRY));
            countrys.add(new CountryCode("SE","瑞典","+46","",Type.COUNTRY));
            countrys.add(new CountryCode("SG","新加坡","+65","",Type.COUNTRY));
            countrys.add(new CountryCode("SV","薩爾瓦多","+503","",Type.COUNTRY));
            countrys.add(new CountryCode("SY","敘利亞","+963","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","T","","",Type.CATEGORY));

            countrys.add(new CountryCode("TL","泰國","+66","",Type.COUNTRY));
            countrys.add(new CountryCode("TO","湯加群島","+676","",Type.COUNTRY));
            countrys.add(new CountryCode("TR","土耳其","+90","",Type.COUNTRY));
            countrys.add(new CountryCode("TW","台灣","+886","09", 10,Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","U","","",Type.CATEGORY));

            countrys.add(new CountryCode("UA","烏克蘭","+380","",Type.COUNTRY));
            countrys.add(new CountryCode("UG","烏干達","+256","",Type.COUNTRY));
            countrys.add(new CountryCode("UK","英國","+44","",Type.COUNTRY));
            countrys.add(new CountryCode("US","美國","+1","",Type.COUNTRY));
            countrys.add(new CountryCode("UY","烏拉圭","+598","",Type.COUNTRY));
            countrys.add(new CountryCode("UZ","烏茲別克","+998","",Type.COUNTRY));

        if(includeCategory)
            countrys.add(new CountryCode("","V","","",Type.CATEGORY));

            countrys.add(new CountryCode("VE","委內瑞拉","+58","",Type.COUNTRY));
            countrys.add(new CountryCode("VU","越南","+84","",Type.COUNTRY));


        if(includeCategory)
            countrys.add(new CountryCode("","Y","","",Type.CATEGORY));

            countrys.add(new CountryCode("YE","葉門","+967","",Type.COUNTRY));


        // A plain ArrayList is returned, not an unmodifiable view, so callers may filter or
        // reorder it.
        return countrys;
    }




    /**
     * 表示該欄位類別為國別或類別
     */
    public static enum Type{
        /*類別*/
        CATEGORY,
        /*一般國家*/
        COUNTRY,
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getLimitLength() {
        return limitLength;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getShortCode() {
        return shortCode;
    }

    public Type getType() {
        return type;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public void setLimitLength(int limitLength) {
        this.limitLength = limitLength;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * The value is the 1-based position of shortCode in getCountryCodes(false). For example, AE
     * gives 1 (element 0) and YE gives 95 (the last element), so subtracting one gives the list
     * index. A code not in the table, including an empty heading code or null, gives 0.
     */
    public static Integer getCountryIndex(String shortCode){

        // The map is rebuilt on every call, and its numbers must follow the order of the
        // alphabetical rows above; inserting a country there shifts the number of every later code
        // here.
        Map<String, Integer> indexMaping = new HashMap<String,Integer>();
        indexMaping.put("AE",1);
        indexMaping.put("AF",2);
        indexMaping.put("AG",3);
        indexMaping.put("AI",4);
        indexMaping.put("AR",5);
        indexMaping.put("AT",6);
        indexMaping.put("AU",7);
        indexMaping.put("AW",8);
        indexMaping.put("BD",9);
        indexMaping.put("BE",10);
        indexMaping.put("BH",11);
        indexMaping.put("BM",12);
        indexMaping.put("BO",13);
        indexMaping.put("BR",14);
        indexMaping.put("BT",15);
        indexMaping.put("CA",16);
        indexMaping.put("CG",17);
        indexMaping.put("CH",18);
        indexMaping.put("CM",19);
        // CN is 20 because eight A rows, seven B rows, and CA, CG, CH and CM come before it,
        // making it the twentieth country row.
        indexMaping.put("CN",20);
        indexMaping.put("CO",21);
        indexMaping.put("DE",22);
        indexMaping.put("DK",23);
        indexMaping.put("DO",24);
        indexMaping.put("EG",25);
        indexMaping.put("ES",26);
        indexMaping.put("FI",27);
        indexMaping.put("FJ",28);
        indexMaping.put("FR",29);
        indexMaping.put("GD",30);
        indexMaping.put("GE",31);
        indexMaping.put("GH",32);
        indexMaping.put("GR",33);
        indexMaping.put("GT",34);
        indexMaping.put("GY",35);
        indexMaping.put("HK",36);
        indexMaping.put("HN",37);
        indexMaping.put("HT",38);
        indexMaping.put("ID",39);
        indexMaping.put("IE",40);
        indexMaping.put("IN",41);
        indexMaping.put("IQ",42);
        indexMaping.put("IS",43);
        indexMaping.put("IT",44);
        indexMaping.put("JM",45);
        indexMaping.put("JO",46);
        indexMaping.put("JP",47);
        indexMaping.put("KE",48);
        indexMaping.put("KH",49);
        indexMaping.put("KR",50);
        indexMaping.put("KW",51);
        indexMaping.put("KZ",52);
        indexMaping.put("LC",53);
        indexMaping.put("LK",54);
        indexMaping.put("LU",55);
        indexMaping.put("MA",56);
        indexMaping.put("MG",57);
        indexMaping.put("MK",58);
        indexMaping.put("ML",59);
        indexMaping.put("MO",60);
        indexMaping.put("MV",61);
        indexMaping.put("MX",62);
        indexMaping.put("NG",63);
        indexMaping.put("NI",64);
        indexMaping.put("NO",65);
        indexMaping.put("NR",66);
        indexMaping.put("NZ",67);
        indexMaping.put("PA",68);
        indexMaping.put("PG",69);
        indexMaping.put("PK",70);
        indexMaping.put("PT",71);
        indexMaping.put("PY",72);
        indexMaping.put("RO",73);
        indexMaping.put("RU",74);
        indexMaping.put("RW",75);
        indexMaping.put("SA",76);
        indexMaping.put("SC",77);
        indexMaping.put("SD",78);
        indexMaping.put("SE",79);
        indexMaping.put("SG",80);
        indexMaping.put("SV",81);
        indexMaping.put("SY",82);
        indexMaping.put("TL",83);
        indexMaping.put("TO",84);
        indexMaping.put("TR",85);
        indexMaping.put("TW",86);
        indexMaping.put("UA",87);
        indexMaping.put("UG",88);
        indexMaping.put("UK",89);
        indexMaping.put("US",90);
        indexMaping.put("UY",91);
        indexMaping.put("UZ",92);
        indexMaping.put("VE",93);
        indexMaping.put("VU",94);
        indexMaping.put("YE",95);

        // Unknown codes map to 0 rather than null, so the boxed result returned to callers is
        // never null.
        Integer result = indexMaping.get(shortCode);
        if(result == null)
            return 0;
        else
        return indexMaping.get(shortCode);

    }


}
