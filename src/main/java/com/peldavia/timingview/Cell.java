/*
 * Grid cell that holds a rectangle, its column and row indices, a type and a state, and can be
 * written to and rebuilt from a Parcel. The type decides how toggleSelected cycles the state: the
 * on/off type flips between two states, while the on/off/night type steps through three.
 */
package com.peldavia.timingview;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class Cell implements Parcelable {

    public static final int STATE_ON = 0;
    public static final int STATE_OFF = 1;
    public static final int STATE_NIGHT = 2;
    public static final int TYPE_ON_OFF = 0;
    public static final int TYPE_ON_OFF_NIGHT = 1;
    /**
     * getRect returns this same object, so changes made through it change the cell.
     */
    private RectF rect;
    private int state;
    private int type;

    private int xIndex;
    private int yIndex;

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public Cell(RectF rect, int type, int state, int xIndex, int yIndex){
        this.rect = rect;
        this.state = state;
        this.type = type;
        this.xIndex = xIndex;
        this.yIndex = yIndex;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: rect, state, type, xIndex,
     * then yIndex.
     */
    protected Cell(Parcel in) {
        rect = in.readParcelable(RectF.class.getClassLoader());
        state = in.readInt();
        type = in.readInt();
        xIndex = in.readInt();
        yIndex = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild cells; it delegates to the Parcel constructor, which reads
     * fields in write order.
     */
    public static final Creator<Cell> CREATOR = new Creator<Cell>() {
        @Override
        public Cell createFromParcel(Parcel in) {
            return new Cell(in);
        }

        @Override
        public Cell[] newArray(int size) {
            return new Cell[size];
        }
    };

    public RectF getRect() {
        return rect;
    }

    public void setState(int state) {
        this.state = state;
    }



    public void toggleSelected(){
        // If type matches neither constant, no case runs and the state becomes -1.
        int newState = -1;
        switch (type){
            case TYPE_ON_OFF:
                    // OFF goes to ON; any other state, NIGHT included, goes to OFF.
                    newState =(state == STATE_OFF) ? STATE_ON : STATE_OFF;
                break;

            case TYPE_ON_OFF_NIGHT:
                // Cycle: ON goes to OFF, OFF to NIGHT, and NIGHT or any other value back to ON.
                if(state == STATE_ON) newState = STATE_OFF;
                else if(state == STATE_OFF) newState = STATE_NIGHT;
                else newState = STATE_ON;
                break;
        }
        setState(newState);
    }


    public int getxIndex() {
        return xIndex;
    }

    public int getyIndex() {
        return yIndex;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The rectangle goes first as a nested Parcelable, using the same flags.
        dest.writeParcelable(rect, flags);
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeInt(xIndex);
        dest.writeInt(yIndex);
    }
}
