/*
 * Holds a user's account summary and coin holdings, parsed from account JSON and priced from
 * ticker data. fromJson fills the instance TickerManager already holds, or creates and registers
 * one, so every caller gets that same object back. It then builds the coin list and passes it with
 * the current tickers to calculateTotals. calculateTotals sets each coin's price, value and ratio,
 * and the user's coin value and total assets. The class is Parcelable, and its parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.brilazo.cloundcoin.entiy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilazo.cloundcoin.data.TickerManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements android.os.Parcelable
{


    public String username;
    public String email;
    public String nickname;

    public float total;//可用
    public float totalAssets;//总资产

    public float frozen;//冻结资产
    /**
     * Sum of all coin values from the last calculateTotals run; totalAssets is total plus this
     * sum.
     */
    public float coinValue;//币的

    public List<CoinInfo> coins;


    public UserInfo()
    {
        coins = new ArrayList<>();
    }

    /**
     * Reads in writeToParcel's order: three strings, then four floats with totalAssets before
     * total, then the coin list. If the two orders differ, every later field gets the wrong value.
     */
    protected UserInfo(Parcel in) {
        username = in.readString();
        email = in.readString();
        nickname = in.readString();
        totalAssets = in.readFloat();
        total = in.readFloat();
        frozen = in.readFloat();
        coinValue = in.readFloat();
        coins = in.createTypedArrayList(CoinInfo.CREATOR);
    }

    /**
     * Returns the shared instance even when parsing fails. Fields set before the failing key keep
     * their new values. coins keeps its old list, because it is replaced only after the whole
     * array has been read and priced.
     */
    public static UserInfo fromJson(Context context, String json)
    {

        UserInfo info = TickerManager.getInstance(context).getUserInfo();
        if (info == null)
        {
            info = new UserInfo();
            TickerManager.getInstance(context).setUserInfo(info);
        }

        try
        {
            JSONObject root = new JSONObject(json);
            info.username = root.getString("username");


            info.frozen = (float) root.getDouble("freeze");
            info.total = (float) root.getDouble("total");
            info.email = root.getString("email");

            List<CoinInfo> coins = new ArrayList<>();

            JSONArray coinLists = root.getJSONArray("list");

            for (int i = 0; i < coinLists.length(); i++)
            {
                JSONObject coinItem = coinLists.getJSONObject(i);

                CoinInfo coinInfo = new CoinInfo();
                coinInfo.name = coinItem.getString("name").trim();

                // Rewrites this one spelling to "1ST" before calculateTotals compares coin names
                // with ticker symbols, ignoring case.
                if (coinInfo.name.equals("1SŦ"))
                {
                    coinInfo.name = "1ST";
                }
                coinInfo.amount = (float) coinItem.getDouble("value");
                coinInfo.frozen = (float) coinItem.getDouble("freeze");

                coins.add(coinInfo);
            }

            List<TickerInfo> tickerInfos = TickerManager.getInstance(context).getTickerList();

            // Runs before info.coins is replaced, so totals are computed on the new list while
            // readers of info still see the old one.
            calculateTotals(tickerInfos, coins, info);
            info.coins = coins;
            tickerInfos.clear();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Example: coin A with amount 2 and coin B with amount 3, matched to tickers with last prices
     * 10 and 5, give values 20 and 15. The coin value is then 35, the ratios are about 0.571 and
     * 0.429, and totalAssets is total plus 35. If either list is null or empty, the method returns
     * and changes nothing. A null userInfo updates only the coins.
     */
    public static void calculateTotals(List<TickerInfo> tickerInfos, List<CoinInfo> coins, UserInfo userInfo)
    {

        if (tickerInfos == null || tickerInfos.isEmpty())
        {
            return;
        }

        if (coins == null || coins.isEmpty())
        {
            return;
        }

        float totalCoinsValue = 0;

        for (CoinInfo coinInfo : coins)
        {
            for (TickerInfo tickerInfo : tickerInfos)
            {
                // The first matching ticker wins. A coin with no match keeps the price and falling
                // flag it already had, and its value is computed from that price.
                if (coinInfo.name.equalsIgnoreCase(tickerInfo.symbol))
                {
                    coinInfo.price = tickerInfo.last;
                    coinInfo.falling = tickerInfo.change < 0;

                    break;
                }
            }

            coinInfo.value = coinInfo.price * coinInfo.amount;
            totalCoinsValue += coinInfo.value;
        }

        // Needs a second pass because each ratio divides by the grand total, which is known only
        // after the first loop ends.
        for (CoinInfo coinInfo : coins)
        {
            coinInfo.ratio = coinInfo.value / totalCoinsValue;
        }

        if (userInfo != null)
        {
            userInfo.totalAssets = userInfo.total + totalCoinsValue;
            userInfo.coinValue = totalCoinsValue;
        }
    }

    /**
     * Returns zero because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(nickname);
        dest.writeFloat(totalAssets);
        dest.writeFloat(total);
        dest.writeFloat(frozen);
        dest.writeFloat(coinValue);
        // Coins are written as a typed list so the parcel constructor can rebuild them with
        // CoinInfo.CREATOR.
        dest.writeTypedList(coins);
    }


    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
