/*
 * A Parcelable holder of four public strings, so they can be passed through Android Intents or
 * Bundles. writeToParcel writes text1 through text4 in order, and CREATOR rebuilds the item
 * through the Parcel constructor, which reads them back in the same order. Any field may be null,
 * because Parcel's string read and write methods carry null.
 */
package app.trtc.bridge;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelItem implements Parcelable {
    public static final Creator<ParcelItem> CREATOR = new Creator() {

        /**
         * 从序列化后的对象中创建原始对象
         */
        @Override
        public ParcelItem createFromParcel(Parcel source) {
            return new ParcelItem(source);
        }

        /**
         * 创建指定长度的原始对象数组
         */
        @Override
        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };

    public String text1;
    public String text2;
    public String text3;
    public String text4;


    /**
     * Leaves all four fields null for callers to fill in.
     */
    public ParcelItem() {
    }


    /**
     * 注，序列化和反序列化的顺序一定要一致
     */
    public ParcelItem(Parcel source) {
        // Reads must follow the write order in writeToParcel exactly. Swapping two lines would
        // swap the fields' values without any error.
        text1 = source.readString();
        text2 = source.readString();
        text3 = source.readString();
        text4 = source.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeString(text3);
        dest.writeString(text4);
    }
}
