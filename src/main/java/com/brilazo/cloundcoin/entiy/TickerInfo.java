/*
 * Parcelable ticker snapshot: last, high, low, buy, sell, volume, open and close figures plus
 * change, code, id, date, symbol, title and rank. Its toString dumps every declared field through
 * reflection.
 */
package com.brilazo.cloundcoin.entiy;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class TickerInfo implements Parcelable {
    public float last;
    public float high;
    public float low;
    public float buy;
    public float sell;
    public float vol;
    public float open;
    public float close;
    public float change = 0;
    public String code;
    public long id;
    public String date;
    public String symbol;
    public String title;
    public int rank;

    public TickerInfo(){}

    /**
     * Sets only code and rank, so every float starts at 0 and the other strings at null.
     */
    public TickerInfo(String code, int rank) {
        this.code = code;
        this.rank = rank;
    }

    /**
     * Read order must match writeToParcel, which is not declaration order. symbol, title and code
     * come right after close, followed by id, change, date and rank.
     */
    protected TickerInfo(Parcel in) {
        last = in.readFloat();
        high = in.readFloat();
        low = in.readFloat();
        buy = in.readFloat();
        sell = in.readFloat();
        vol = in.readFloat();
        open = in.readFloat();
        close = in.readFloat();
        symbol  = in.readString();
        title  = in.readString();
        code = in.readString();
        id = in.readLong();
        change = in.readFloat();
        date = in.readString();
        rank = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // getDeclaredFields returns fields in no guaranteed order and includes the static CREATOR.
        // Each field prints as name ->:value followed by a space, and one that reflection can't
        // read prints a stack trace and is left out.
        Field[] fields = this.getClass().getDeclaredFields();
        StringBuilder stringBuffer = new StringBuilder();
        for (Field field : fields) {
            try {
                stringBuffer.append(field.getName() + " ->:" + field.get(this) + " ");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(last);
        dest.writeFloat(high);
        dest.writeFloat(low);
        dest.writeFloat(buy);
        dest.writeFloat(sell);
        dest.writeFloat(vol);
        dest.writeFloat(open);
        dest.writeFloat(close);
        dest.writeString(symbol);
        dest.writeString(title);
        dest.writeString(code);
        dest.writeLong(id);
        dest.writeFloat(change);
        dest.writeString(date);
        dest.writeInt(rank);
    }
    public static final Parcelable.Creator<TickerInfo> CREATOR = new Parcelable.Creator<TickerInfo>() {
        @Override
        public TickerInfo createFromParcel(Parcel in) {
            return new TickerInfo(in);
        }

        @Override
        public TickerInfo[] newArray(int size) {
            return new TickerInfo[size];
        }
    };
}
