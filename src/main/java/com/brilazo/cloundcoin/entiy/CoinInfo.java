/*
 * Parcelable holder for one coin's name, price, amount, value, ratio, falling flag, frozen amount
 * and rank.
 */
package com.brilazo.cloundcoin.entiy;

import android.os.Parcel;
import android.os.Parcelable;

public class CoinInfo implements Parcelable {
    public String name;
    public float price;

    public float amount;
    public float value;
    public float ratio;
    public boolean falling = false;
    public float frozen;
    public int rank;

    public CoinInfo() {
    }

    /**
     * Reads fields in declaration order, the same order writeToParcel writes them. The two must
     * change together, or every later field reads the wrong bytes.
     */
    protected CoinInfo(Parcel in) {
        name = in.readString();
        price = in.readFloat();
        amount = in.readFloat();
        value = in.readFloat();
        ratio = in.readFloat();
        // falling travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        falling = in.readByte() != 0;
        frozen = in.readFloat();
        rank = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeFloat(price);
        dest.writeFloat(amount);
        dest.writeFloat(value);
        dest.writeFloat(ratio);
        dest.writeByte((byte) (falling ? 1 : 0));
        dest.writeFloat(frozen);
        dest.writeInt(rank);
    }

    /**
     * Factory that Android uses to rebuild CoinInfo objects and arrays from a Parcel.
     */
    public static final Creator<CoinInfo> CREATOR = new Creator<CoinInfo>() {
        @Override
        public CoinInfo createFromParcel(Parcel in) {
            return new CoinInfo(in);
        }

        @Override
        public CoinInfo[] newArray(int size) {
            return new CoinInfo[size];
        }
    };
}
