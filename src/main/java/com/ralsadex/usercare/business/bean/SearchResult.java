package com.ralsadex.usercare.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One match of a manual search: its section (0 for troubleshooting, else a general skill), the
 * section's title, the matching text and where the match lies in it.
 */
public class SearchResult implements Parcelable {

    public int _id;
    public String text1;
    public String text2;
    public int childIndex;
    public int highlightStart;
    public int highlightEnd;

    public SearchResult() {
    }

    protected SearchResult(Parcel in) {
        _id = in.readInt();
        text1 = in.readString();
        text2 = in.readString();
        childIndex = in.readInt();
        highlightStart = in.readInt();
        highlightEnd = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeInt(childIndex);
        dest.writeInt(highlightStart);
        dest.writeInt(highlightEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
