/*
 * Shows a list of kids or of teachers, each row with two temperature buttons and an optional range
 * picker, and records each choice in temperatureStatusMap, keyed by the kid id or the person
 * object id. Either constructor fixes the mode and calls createList once, which flattens the first
 * and second lists into commonList, the single source for getCount, getItem and getView. Click
 * handlers write the map and call notifyDataSetChanged, and getView then repaints every visible
 * row from the map, so the map, not the views, holds the state. Callers read the public map
 * directly to collect the result.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quavilor.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceTemperatureAdapter extends BaseAdapter {


    private LayoutInflater layoutInflater;
    private Context context;
    private List<Kid> kidList;
    private List<Object> commonList;
    private List<Person> teacherList;
    /**
     * Starts true and nothing in this class changes it, so createList always expands the second
     * list instead of leaving an "And N more" row in place.
     */
    boolean isMoreSelected = true;
    /**
     * Chooses which pair of lists createList reads; only the teacher constructor sets it, and it
     * must be set before createList runs.
     */
    boolean isTeacher = false;
    private List<Person> teacherListTwo;
    private List<Kid> kidListTwo;
    /**
     * Per-row choice, keyed by Kid.getKidId() or Person.getObjectId(); the value is "Normal",
     * "High" (high chosen but no range yet) or one of the five range labels from the popup. A
     * missing key means nothing has been chosen; entries are only added or overwritten here, never
     * removed.
     */
    public HashMap<String, String> temperatureStatusMap = new HashMap<>();


    /**
     * Kid mode: isTeacher keeps its default false. kidList must not be null because createList
     * calls addAll on it, while kidListTwo may be null or empty.
     */
    public AttendanceTemperatureAdapter(Context context, LayoutInflater layoutInflater, List<Kid> kidList, List<Kid> kidListTwo) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.kidList = kidList;
        this.kidListTwo = kidListTwo;
        createList();
    }


    /**
     * Teacher mode; isTeacher is assigned before createList so the teacher branch is taken, and
     * teacherList must not be null.
     */
    public AttendanceTemperatureAdapter(Context context, LayoutInflater layoutInflater, List<Person> teacherList,
                                        List<Person> teacherListTwo, boolean isTeacher) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.teacherList = teacherList;
        this.teacherListTwo = teacherListTwo;
        this.isTeacher = isTeacher;
        createList();
    }

    /**
     * Rebuilds commonList from scratch: the first list, then either a single String row "And N
     * more" or the second list's items. With 3 kids and a second list of 2, "And 2 more" is added,
     * then, since isMoreSelected is true, removed by an equals match on the same rebuilt text and
     * replaced by the 2 kids, giving 5 Kid rows.
     */
    private void createList() {
        commonList = new ArrayList<>();
        if (isTeacher) {
            commonList.addAll(teacherList);
            if (teacherListTwo != null && teacherListTwo.size() > 0) {
                commonList.add("And " + teacherListTwo.size() + " more");
            }
            if (isMoreSelected) {
                if (teacherListTwo != null && teacherListTwo.size() > 0) {
                    commonList.remove("And " + teacherListTwo.size() + " more");
                    commonList.addAll(teacherListTwo);
                }
            }

        } else {
            commonList.addAll(kidList);
            if (kidListTwo != null && kidListTwo.size() > 0) {
                commonList.add("And " + kidListTwo.size() + " more");
            }
            if (isMoreSelected) {
                if (kidListTwo != null && kidListTwo.size() > 0) {
                    commonList.remove("And " + kidListTwo.size() + " more");
                    commonList.addAll(kidListTwo);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Counts commonList, so a collapsed second list would count as one row, the placeholder
        // String.
        return commonList.size();
    }

    @Override
    public Object getItem(int position) {
        return commonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow commonList order rather than any kid
        // or person id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a row view is first inflated and recycled views keep
        // them, so every handler reads its item from v.getTag(), which each bind resets, rather
        // than capturing position.
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row's layout params resolve
            // while leaving attachment to the list.
            convertView = layoutInflater.inflate(R.layout.attendance_temprature_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.title);
            viewHolder.circularImageView = (CircularImageView) convertView.findViewById(R.id.list_image);
            viewHolder.tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
            viewHolder.tvRight = (TextView) convertView.findViewById(R.id.tvRight);
            viewHolder.durationTv = (TextView) convertView.findViewById(R.id.durationTv);
            viewHolder.optionOne = (TextView) convertView.findViewById(R.id.option_one);
            viewHolder.optionTwo = (TextView) convertView.findViewById(R.id.option_two);
            viewHolder.optionThree = (TextView) convertView.findViewById(R.id.option_three);
            viewHolder.optionOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These direct colour changes are overwritten almost at once, because
                    // notifyDataSetChanged makes getView repaint the row from the map.
                    viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
                    viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.green_two));
                    viewHolder.optionTwo.setTextColor(context.getResources().getColor(R.color.black));
                    viewHolder.optionOne.setTextColor(context.getResources().getColor(R.color.white));
                    // The tag is the row item; for the String placeholder row neither branch
                    // matches and the map is left unchanged.
                    Object object1 = v.getTag();
                    if (object1 instanceof Kid) {
                        Kid kid = (Kid) object1;
                        temperatureStatusMap.put(kid.getKidId(), "Normal");
                    } else if (object1 instanceof Person) {
                        Person person1 = (Person) object1;
                        temperatureStatusMap.put(person1.getObjectId(), "Normal");
                    }
                    notifyDataSetChanged();
                }
            });
            viewHolder.optionTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    viewHolder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
                    viewHolder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.red));
                    viewHolder.optionTwo.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.optionOne.setTextColor(context.getResources().getColor(R.color.black));
                    Object object1 = v.getTag();
                    if (object1 instanceof Kid) {
                        Kid kid = (Kid) object1;
                        // An existing non-Normal value is kept, so a range picked earlier survives
                        // another tap: null or "Normal" becomes "High", while a stored range label
                        // stays as it is.
                        String strValue = temperatureStatusMap.get(kid.getKidId());
                        if (strValue != null) {
                            if (!strValue.equals("Normal")) {
                            } else {
                                temperatureStatusMap.put(kid.getKidId(), "High");
                            }
                        } else {
                            temperatureStatusMap.put(kid.getKidId(), "High");
                        }
                    } else if (object1 instanceof Person) {
                        Person person2 = (Person) object1;
                        String strValue = temperatureStatusMap.get(person2.getObjectId());
                        if (strValue != null) {
                            if (!strValue.equals("Normal")) {
                            } else {
                                temperatureStatusMap.put(person2.getObjectId(), "High");
                            }
                        } else {
                            temperatureStatusMap.put(person2.getObjectId(), "High");
                        }
                    }

                    // Shows the picker at once; the rebind keeps it visible because the stored
                    // value is now something other than "Normal".
                    viewHolder.optionThree.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                }
            });

            viewHolder.optionThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Kept final so the menu callback, which runs later, still refers to the item
                    // this button was bound to at the moment of the click.
                    final Object object1 = v.getTag();
                    PopupMenu attendPopupMenu = new PopupMenu(context, v);
                    // Menu ids 2 to 6 match the branches below, and each title equals the string
                    // stored in the map and shown on the button, which lets getView display the
                    // stored value verbatim.
                    attendPopupMenu.getMenu().add(1, 2, 1, "98.6\u2109-99\u2109");
                    attendPopupMenu.getMenu().add(1, 3, 1, "99\u2109-100\u2109");
                    attendPopupMenu.getMenu().add(1, 4, 1, "100\u2109-101\u2109");
                    attendPopupMenu.getMenu().add(1, 5, 1, "101\u2109-102\u2109");
                    attendPopupMenu.getMenu().add(1, 6, 1, "102\u2109-103\u2109");
                    attendPopupMenu.show();
                    attendPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // Map key taken from whichever type the row holds; a Person row uses
                            // its object id.
                            String rowKey = "";
                            if (object1 instanceof Kid) {
                                Kid kid = (Kid) object1;
                                rowKey = kid.getKidId();
                            } else if (object1 instanceof Person) {
                                Person person = (Person) object1;
                                rowKey = person.getObjectId();
                            }
                            if (id == 1) {
                                temperatureStatusMap.put(rowKey, "High");
                                viewHolder.optionThree.setText("Pick T\u00B0");
                            } else if (id == 2) {
                                temperatureStatusMap.put(rowKey, "98.6\u2109-99\u2109");
                                viewHolder.optionThree.setText("98.6\u2109-99\u2109");
                            } else if (id == 3) {
                                temperatureStatusMap.put(rowKey, "99\u2109-100\u2109");
                                viewHolder.optionThree.setText("99\u2109-100\u2109");
                            } else if (id == 4) {
                                temperatureStatusMap.put(rowKey, "100\u2109-101\u2109");
                                viewHolder.optionThree.setText("100\u2109-101\u2109");
                            } else if (id == 5) {
                                temperatureStatusMap.put(rowKey, "101\u2109-102\u2109");
                                viewHolder.optionThree.setText("101\u2109-102\u2109");
                            } else if (id == 6) {
                                temperatureStatusMap.put(rowKey, "102\u2109-103\u2109");
                                viewHolder.optionThree.setText("102\u2109-103\u2109");
                            }
                            // Rebinding makes every visible row reflect the new value; returning
                            // true marks the menu click as handled.
                            notifyDataSetChanged();
                            return true;
                        }
                    });
                }
            });

            // The holder occupies the row view's own tag, which is why the row item is tagged onto
            // the child views instead.
            convertView.setTag(viewHolder);
        }
        ViewHolder holoder = (ViewHolder) convertView.getTag();
        Object object = commonList.get(position);
        // Reset on every bind because a recycled view may last have shown the placeholder row in
        // terms_text_color.
        holoder.name.setTextColor(context.getResources().getColor(R.color.black));

        // Re-tagging these views on each bind is what lets the listeners attached once at
        // inflation act on the item now shown.
        holoder.name.setTag(object);
        holoder.optionOne.setTag(object);
        holoder.optionTwo.setTag(object);
        holoder.optionThree.setTag(object);
        holoder.object = object;
        String strValue = null;

        if (object instanceof Kid) {
            Kid kid = (Kid) object;
            strValue = temperatureStatusMap.get(kid.getKidId());
        } else if (object instanceof Person) {
            Person person = (Person) object;
            strValue = temperatureStatusMap.get(person.getObjectId());
        }
        // Three states come from the map: null leaves both buttons neutral and hides the picker;
        // "Normal" paints option one green and hides the picker; anything else paints option two
        // red, shows the picker and labels it "Pick T°" for plain "High" or with the stored range
        // otherwise.
        if (strValue != null) {
            if (!strValue.equals("Normal")) {
                holoder.optionThree.setVisibility(View.VISIBLE);
                if (strValue.equals("High")) {
                    holoder.optionThree.setText("Pick T\u00B0");
                } else {
                    holoder.optionThree.setText(strValue);
                }
                holoder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
                holoder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.red));
                holoder.optionTwo.setTextColor(context.getResources().getColor(R.color.white));
                holoder.optionOne.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holoder.optionThree.setVisibility(View.GONE);
                holoder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.green));
                holoder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
                holoder.optionTwo.setTextColor(context.getResources().getColor(R.color.black));
                holoder.optionOne.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holoder.optionThree.setVisibility(View.GONE);
            holoder.optionOne.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
            holoder.optionTwo.setBackgroundColor(context.getResources().getColor(R.color.rating_background));
            holoder.optionTwo.setTextColor(context.getResources().getColor(R.color.black));
            holoder.optionOne.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The placeholder String row gets no avatar; INVISIBLE keeps the image's space so the text
        // lines up with the other rows, and the text uses terms_text_color.
        String nametxt = "";
        if (object instanceof Kid) {
            Kid kid = (Kid) object;
            holoder.circularImageView.setVisibility(View.VISIBLE);
            updateImage(holoder.circularImageView, kid);
            nametxt = kid.getName();
        } else if (object instanceof Person) {
            Person person = (Person) object;
            holoder.circularImageView.setVisibility(View.VISIBLE);
            updateImageForTeacher(holoder.circularImageView, person);
            nametxt = person.getName();
        } else if (object instanceof String) {
            nametxt = (String) object;
            holoder.circularImageView.setVisibility(View.INVISIBLE);
            holoder.name.setTextColor(context.getResources().getColor(R.color.terms_text_color));
        }
        holoder.name.setText(nametxt);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.temperature_array,
                android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        return convertView;
    }

    /**
     * Caches the child views found once per inflated row so later binds skip findViewById.
     */
    static class ViewHolder {
        protected TextView name;
        protected TextView tvLeft;
        protected TextView tvRight;
        protected TextView durationTv;
        protected TextView optionOne;
        protected TextView optionTwo;
        protected TextView optionThree;
        CircularImageView circularImageView;
        Object object;
    }

    /**
     * A case-insensitive "female" picks junior_she, and anything else, including a null gender,
     * picks junior_he; that drawable is passed as both drawable arguments to GlideUtil along with
     * the profile image URL.
     */
    public void updateImage(CircularImageView imageView, Kid kid) {
        imageView.setVisibility(View.VISIBLE);
        if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImageWithCaches(context, kid.getProfileImageUrl(), imageView, R.drawable.junior_she, R.drawable.junior_she);
        } else {
            GlideUtil.loadImageWithCaches(context, kid.getProfileImageUrl(), imageView, R.drawable.junior_he, R.drawable.junior_he);
        }
    }

    /**
     * Same gender rule as updateImage, applied to a Person's gender and profile image URL.
     */
    public void updateImageForTeacher(CircularImageView imageView, Person person) {
        imageView.setVisibility(View.VISIBLE);
        if (person.getGender() != null && person.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImageWithCaches(context, person.getProfileImageUrl(), imageView, R.drawable.junior_she, R.drawable.junior_she);
        } else {
            GlideUtil.loadImageWithCaches(context, person.getProfileImageUrl(), imageView, R.drawable.junior_he, R.drawable.junior_he);
        }
    }

}
