/*
 * Holds an anti-addiction result code and an age. CommonAntiAddition and AntiAdditionDialog both
 * treat the result "1" as verified.
 */
package com.mg.usercentersdk.platform.model;

public class AntiAdditionInfo {
    private String antiResult;
    private int age;

    public String getAntiResult() {
        return antiResult;
    }

    public void setAntiResult(String antiResult) {
        this.antiResult = antiResult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
