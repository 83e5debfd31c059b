/*
 * Holds one measurement record: pressures, heart rate, temperature, raw data and analysis strings,
 * and date parts. It also acts as a greenDAO PropertyConverter, turning the List<String> of raw
 * samples into one comma-joined string for the database and back. The full constructor sets the
 * measurement and data fields but leaves communicationType, age, sex, bpAnalyzeResult and
 * equipType at 0 until their setters run. The two converter methods must stay in step:
 * convertToDatabaseValue writes a comma after every element, and convertToEntityProperty relies on
 * split discarding the trailing empty item that this produces.
 */
package com.project.diagsys.bean;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class BpResult implements PropertyConverter<List<String>, String> {
    private Long id;
    private Long userId;
    private Long infoNo;  //本地id
    private String memberName;
    private int meaType;
    private long time;
    private int hightPre;
    private int lowPre;
    private int heartRate;
    private float temperatura;
    /**
     * Kept as a list in memory and mapped to and from one comma-joined string by the converter
     * methods, so items must not contain commas, or they come back split into several items.
     */
    private List<String> primalBpData;
    private int communicationType;
    private String primalBpAnalyze;
    private String primalPluseData;
    private String primalPluseAnalyze;
    private String timeDate;
    private int months;
    private int days;
    private int age;
    private int sex;
    private int bpAnalyzeResult;
    private int equipType;



    public Long getInfoNo() {
        return infoNo;
    }

    public void setInfoNo(Long infoNo) {
        this.infoNo = infoNo;
    }

    /**
     * The converter methods read no fields, so an instance made with this constructor converts
     * exactly like any other.
     */
    public BpResult() {
    }

    /**
     * Argument order follows field order, except that communicationType, declared between
     * primalBpData and primalBpAnalyze, is not a parameter.
     */
    public BpResult(Long id, Long userId, Long infoNo, String memberName,
                    int meaType, long time, int hightPre, int lowPre, int heartRate,
                    float temperatura, List<String> primalBpData, String primalBpAnalyze,
                    String primalPluseData, String primalPluseAnalyze, String timeDate, int months, int days) {
        this.id = id;
        this.userId = userId;
        this.infoNo = infoNo;
        this.memberName = memberName;
        this.meaType = meaType;
        this.time = time;
        this.hightPre = hightPre;
        this.lowPre = lowPre;
        this.heartRate = heartRate;
        this.temperatura = temperatura;
        this.primalBpData = primalBpData;
        this.primalBpAnalyze = primalBpAnalyze;
        this.primalPluseData = primalPluseData;
        this.primalPluseAnalyze = primalPluseAnalyze;
        this.timeDate = timeDate;
        this.months = months;
        this.days = days;
    }

    /**
     * Prints every field except equipType; primalBpData appears through List.toString, for example
     * [12, 15].
     */
    @Override
    public String toString() {
        return "BpResult{" +
                "id=" + id +
                ", userId=" + userId +
                ", infoNo=" + infoNo +
                ", memberName='" + memberName + '\'' +
                ", meaType=" + meaType +
                ", time=" + time +
                ", hightPre=" + hightPre +
                ", lowPre=" + lowPre +
                ", heartRate=" + heartRate +
                ", temperatura=" + temperatura +
                ", primalBpData=" + primalBpData +
                ", communicationType=" + communicationType +
                ", primalBpAnalyze='" + primalBpAnalyze + '\'' +
                ", primalPluseData='" + primalPluseData + '\'' +
                ", primalPluseAnalyze='" + primalPluseAnalyze + '\'' +
                ", timeDate='" + timeDate + '\'' +
                ", months=" + months +
                ", days=" + days +
                ", age=" + age +
                ", sex=" + sex +
                ", bpAnalyzeResult=" + bpAnalyzeResult +
                '}';
    }

    public int getEquipType() {
        return equipType;
    }

    public void setEquipType(int equipType) {
        this.equipType = equipType;
    }

    public int getAge() {
        return age;
    }

    public String getPrimalBpAnalyze() {
        return primalBpAnalyze;
    }

    public void setPrimalBpAnalyze(String primalBpAnalyze) {
        this.primalBpAnalyze = primalBpAnalyze;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }



    public void setId(Long id) {
        this.id = id;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setHightPre(int hightPre) {
        this.hightPre = hightPre;
    }

    public void setLowPre(int lowPre) {
        this.lowPre = lowPre;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTemperatura(float temperatura) {
        this.temperatura = temperatura;
    }

    public void setPrimalBpData(List<String> primalBpData) {
        this.primalBpData = primalBpData;
    }

    public void setPrimalPluseData(String primalPluseData) {
        this.primalPluseData = primalPluseData;
    }

    public void setPrimalPluseAnalyze(String primalPluseAnalyze) {
        this.primalPluseAnalyze = primalPluseAnalyze;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public Long getId() {return this.id;}

    public Long getUserId() {return this.userId;}

    public long getTime() {return this.time;}

    public int getHightPre() {return this.hightPre;}

    public int getLowPre() {return this.lowPre;}

    public int getHeartRate() { return this.heartRate; }

    public float getTemperatura() {
        return this.temperatura;
    }

    public List<String> getPrimalBpData() {
        return this.primalBpData;
    }

    public int getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(int communicationType) {
        this.communicationType = communicationType;
    }


    public String getPrimalPluseData() {
        return primalPluseData;
    }

    public String getPrimalPluseAnalyze() {
        return primalPluseAnalyze;
    }

    public String getTimeDate() {
        return timeDate;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    @Override
    public List<String> convertToEntityProperty(String s) {
        // A null column value maps to a null list, not an empty one.
        if (s == null) {
            return null;
        } else {
            // 与convertToDatabaseValue的逗号拼接对应
            // An empty list was stored as "", which split would turn into one empty item.
            String[] str = s.isEmpty() ? new String[0] : s.split(",");
            // Example: "12,15," splits to ["12", "15"] because String.split drops trailing empty
            // strings. The list from Arrays.asList is fixed-size, so add or remove on it throws
            // UnsupportedOperationException.
            List<String> dataList = Arrays.asList(str);
            return dataList;
        }
    }

    public int getBpAnalyzeResult() {
        return bpAnalyzeResult;
    }

    public void setBpAnalyzeResult(int bpAnalyzeResult) {
        this.bpAnalyzeResult = bpAnalyzeResult;
    }

    @Override
    public String convertToDatabaseValue(List<String> s) {
        // Each element is followed by a comma, including the last: ["12", "15"] becomes "12,15,"
        // and an empty list becomes "". The list itself must be non-null because the loop iterates
        // it directly, while a null element is written as the text "null".
        StringBuilder sb = new StringBuilder();
        for (String str : s) {
            sb.append(str).append(',');
        }
        return sb.toString();
    }

    public int getMeaType() {
        return meaType;
    }

    public void setMeaType(int meaType) {
        this.meaType = meaType;
    }
}
