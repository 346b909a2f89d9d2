/*
 * Shows one icon tile per Diary, with the picture chosen from the diary's numeric type and the
 * label taken from its routine name. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, and getCount and getItem read the list field that setList replaces.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavilor.R;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.model.Diary;

import java.util.List;

public class DiaryListAdapter  extends ArrayAdapter<Diary> {

    private List<Diary> list;
    private Context context;
    private final LayoutInflater layoutInflater;


    public DiaryListAdapter(Context context, LayoutInflater layoutInflater, List<Diary> list) {
        super(context,R.layout.dairy_item,list);
        this.layoutInflater=layoutInflater;
        this.list = list;
        this.context = context;
    }

    public List<Diary> getList(){
        return list;
    }

    public void setList(List<Diary> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Diary getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means nothing can be recycled, so a row is inflated and its holder
        // cached in the tag; otherwise the cached holder is reused.
        View rowView=convertView;
        ViewHolder holder ;
        if(rowView==null) {
            rowView = layoutInflater.inflate(R.layout.dairy_item, parent, false);
            holder = new ViewHolder();
            holder.dairyPic=(ProfileIcon)rowView.findViewById(R.id.dairy_pic);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        Diary diary = list.get(position);
        setProfilePick(holder,diary.getType(),diary.getRoutineName());
        return rowView;
    }

    /**
     * Name, text size and message visibility are set again on every call because recycled rows
     * keep whatever they showed before.
     */
    public void setProfilePick(ViewHolder holder, int type,String selectEventName) {
        holder.dairyPic.setProfileName(selectEventName);
        holder.dairyPic.setProfileNameTextSize(20);
        holder.dairyPic.setProfileMessageVisibalityGone();

        // pick the icon by diary type
        if(type==11){
            holder.dairyPic.setProfileImage(R.drawable.junior_diary_food);
        }else if(type==12){
            holder.dairyPic.setProfileImage(R.drawable.junior_diary_diaper);
        }else if(type==13){
            holder.dairyPic.setProfileImage(R.drawable.junior_diary_nap);
        }else if(type==14){
            holder.dairyPic.setProfileImage(R.drawable.medicalnotes);
        }else if(type==16){
            holder.dairyPic.setProfileImage(R.drawable.intelligence);
        }else if(type==17){
            holder.dairyPic.setProfileImage(R.drawable.learning_style);
        }else if(type==18){
            holder.dairyPic.setProfileImage(R.drawable.attitutde);
        }else if(type==19){
            holder.dairyPic.setProfileImage(R.drawable.junior_diary_food);
        }else if(type==20 || type==21){
            holder.dairyPic.setProfileImage(R.drawable.junior_diary_nap);
        }else if(type==30){
            holder.dairyPic.setProfileImage(R.drawable.air_quality);
        }else if(type==40){
            holder.dairyPic.setProfileImage(R.drawable.toy_of_the_day);
        }else if(type==39){
            holder.dairyPic.setProfileImage(R.drawable.energy_levels);
        }else if(type==38){
            holder.dairyPic.setProfileImage(R.drawable.feelings);
        }else {
            // Any type not listed falls back to the generic icon, so type 15 with a null or empty
            // routine name shows that icon labelled "Diary".
            holder.dairyPic.setProfileImage(R.drawable.junior_diary_icon);
            if(selectEventName==null || selectEventName.length()==0){
                holder.dairyPic.setProfileName("Diary");
            }
        }
    }

    /**
     * Holds the one view that setProfilePick updates for each row.
     */
    static class ViewHolder {
        protected ProfileIcon dairyPic;
    }
}
