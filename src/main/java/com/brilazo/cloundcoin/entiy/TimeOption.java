/*
 * Pairs a period length in seconds with the text label shown for that period.
 */
package com.brilazo.cloundcoin.entiy;

public class TimeOption {

    public int seconds;//秒

    public String label;//标号

    public TimeOption(int seconds,String label){
        super();
        this.seconds = seconds;
        this.label = label;
    }
}
