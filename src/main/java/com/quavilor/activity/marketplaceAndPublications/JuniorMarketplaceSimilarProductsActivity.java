/*
 * Shows a paged list or grid of marketplace content that shares the reference category's tags and
 * is aimed at the current user's audience, read from Parse in pages of 50. onCreate takes the
 * reference category from the intent, or loads it by id through ProductObject when opened from a
 * notification, and then getProducts runs the query. LikesForPosts adds like counts and the user's
 * own like state, SharedContent may collect ids already shared to the school, and setUpList binds
 * the results. productsList, likeObjects, targetIds and sharedIds are shared by these steps and
 * handed to the adapters. Scrolling to the bottom loads the next page, returning from the add
 * screen reloads from the first page, and delete marks an item deleted on the server and drops it
 * locally.
 */
package com.quavilor.activity.marketplaceAndPublications;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.MarketplaceEventsAdapter;
import com.quavilor.adapter.MarketplaceProductsGridAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Kid;
import com.quavilor.model.School;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JuniorMarketplaceSimilarProductsActivity extends AppCompatActivity {

    /**
     * Animated indicator that stays visible until a page has been bound by setUpList or a query
     * has failed.
     */
    private ImageView loadingGif;
    private GridView gridView;
    private ListView listView;
    /**
     * Holds every loaded page in server order; the adapters are built over this list instance, so
     * notifying them is enough after pages are appended or items change.
     */
    private List<ParseObject> productsList=new ArrayList<>();
    /**
     * Chooses the view in setUpList: 1 shows the grid, any other value the list; it starts at 2
     * and nothing in this class changes it.
     */
    int  screenType=2;// 1=grid,2=List
    /**
     * Offset of the next page; it grows by 50 on each scroll-triggered load and goes back to 0 on
     * reload.
     */
    int skip=0;
    /**
     * Pagination guard: true while a load is running or after a page came back with fewer than 50
     * items, so the scroll listeners start no further query.
     */
    private boolean isEnd=true;
    /**
     * Static, so it is created once and shared by every instance of this screen in the process.
     */
    private static JuniorPreferences juniorPreferences;
    private MarketplaceProductsGridAdapter productsGridAdapter;
    private MarketplaceEventsAdapter eventsAdapter;
    private ParseObject referenceObject;
    private PowerMenu dialogMenu;
    MyCustomProgressDialog progressDialog;
    /**
     * Set when the add screen is opened so onResume reloads from the first page when the user
     * returns.
     */
    private boolean isAdd=false;
    private boolean fromNotification=false;
    /**
     * Audience ids passed to the events adapter; getProducts appends to it on every call, so it
     * can hold repeats across pages.
     */
    private List<String> targetIds=new ArrayList<>();
    /**
     * Content ids found already shared to the user's school audience; only SharedContent fills it.
     */
    private List<String> sharedIds=new ArrayList<>();
    /**
     * Like rows collected across all pages; each page's counts are worked out by scanning this
     * whole accumulated list.
     */
    List<ParseObject>likeObjects=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_junior_marketplace_simillar_products);
        gridView = (GridView) findViewById(R.id.dashboardGrid);
        listView = (ListView) findViewById(R.id.dashboardList);
        loadingGif = (ImageView) findViewById(R.id.loadingGif);
        // Both views start hidden; setUpList shows the one that matches screenType once data
        // arrives.
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        DBUtil.updateDatabaseHelper(getApplicationContext());
        if (juniorPreferences == null) {
            juniorPreferences = new JuniorPreferences(getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE));
        }
        progressDialog = new MyCustomProgressDialog(this,"Please wait...",1);
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the loading animation from the app's own drawable through an android.resource URI.
        GlideUtil.loadImageGifWithSkipCaches(this,"android.resource://" + getPackageName() + "/" + R.drawable.infinity_loading_gif,loadingGif);

        loadingGif.setVisibility(View.VISIBLE);
        // If the extras or the key are missing, the exception is printed and referenceObject stays
        // null; on the notification path ProductObject fills it later.
        try {
            referenceObject = (ParseObject)getIntent().getExtras().get("PRODUCT_OBJECT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fromNotification = getIntent().getExtras().getBoolean("FROM_NOTIFICATION", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LayoutInflater inflater            = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The version footer is added to the list only, so the list's totalItemCount is one more
        // than the number of items.
        View          versionNameLinearLay = inflater.inflate(R.layout.version_name_layout, null, false);
        listView .addFooterView(versionNameLinearLay);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row shows. Example: 50 items plus the footer
                // give 51 rows; first visible 41 and 10 visible make 51, so skip becomes 50. isEnd
                // is set first so repeated onScroll calls start no duplicate query before the
                // callback clears it.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0&&!isEnd){
                    // last item is fully visible.
                    isEnd=true;
                    skip=skip+50;
                    getProducts();
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same paging rule for the grid, which has no footer, so totalItemCount equals the
                // item count.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0&&!isEnd){
                    // last item is fully visible.
                    isEnd=true;
                    skip=skip+50;
                    getProducts();
                }
            }
        });

        // A notification supplies only an id, so the toolbar and first query wait until
        // ProductObject has loaded the reference category.
        if(fromNotification){
            new ProductObject().execute();
        }else {
            initToolBar();
            getProducts();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets all paging state and starts a new first page so items added on the add screen
        // appear; eventsAdapter is cleared so setUpList builds a new one over the new
        // productsList.
        if(isAdd){
            isAdd=false;
            isEnd = true;
            skip = 0;
            productsList=new ArrayList<>();
            likeObjects=new ArrayList<>();
            eventsAdapter=null;
            getProducts();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add action is offered only for user type 2 when the reference category's table is
        // MediaLink and its userType is absent or not ELEVATE; if referenceObject is still null,
        // no menu is inflated.
        if(JuniorBaseActivity.getApplicationUserType()==2&&referenceObject!=null && referenceObject.get("dataTableName") != null && referenceObject.getString("dataTableName").equals("MediaLink") && (referenceObject.get("userType") == null||!referenceObject.getString("userType").equals("ELEVATE"))){
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.marketplace_add, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            // Set before leaving so onResume knows to reload when this screen comes back.
            isAdd=true;
            Intent intent = new Intent(JuniorMarketplaceSimilarProductsActivity.this, JuniorMarketplaceAddStoryActivity.class);
            intent.putExtra("CONTENT_OBJECT", referenceObject);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }



    public void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The category title replaces the toolbar title only when it is present and non-empty.
        if(referenceObject.get("title") != null && referenceObject.getString("title").length() > 0){
            toolbar.setTitle(referenceObject.getString("title"));
        }

        Drawable upArrow = getResources().getDrawable(R.drawable.album_ic_back_white);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The back arrow closes this screen with finish().
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              finish();
            }
        });
    }
    public void setUpList(){
        // Uses the grid only when screenType is 1 and there are items, otherwise the list. An
        // existing adapter is only notified because it wraps the same productsList, and with no
        // items a toast is shown.
        if (productsList != null && productsList.size() > 0&&screenType==1) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (productsGridAdapter != null) {
                productsGridAdapter.notifyDataSetChanged();
            } else {
                productsGridAdapter = new MarketplaceProductsGridAdapter(getApplicationContext(), getLayoutInflater(), productsList);
                gridView.setAdapter(productsGridAdapter);
            }
        } else if (productsList != null && productsList.size() > 0) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (eventsAdapter != null) {
                eventsAdapter.notifyDataSetChanged();
            } else {
                eventsAdapter = new MarketplaceEventsAdapter(getApplicationContext(), getLayoutInflater(), productsList,targetIds,sharedIds);
                listView.setAdapter(eventsAdapter);
            }
        }else{
            Toast.makeText(JuniorMarketplaceSimilarProductsActivity.this,"No information on selected category",Toast.LENGTH_LONG).show();
        }
    }

    public void getProducts(){
        try {
            String dataTableName=null;
            // A missing dataTableName key yields null from getString, so the query falls back to
            // the MediaLink table.
            dataTableName=referenceObject.getString("dataTableName");
            if(dataTableName==null){
                dataTableName="MediaLink";
            }
            // The category's filter tags; the query matches items whose tags contain any of them.
            List filters=referenceObject.getList("filters");
            List<String> targetAudienceIds = new ArrayList<String>();
            // Builds the audience ids by app role. Director or franchiser apps use the stored
            // school's branch, franchise and institute ids; user type 2 uses the school id plus
            // its franchise and institute; everyone else uses each kid's school and that school's
            // franchise and institute. Repeats are skipped.
            if(JuniorBaseActivity.isDirectorApplication()||JuniorBaseActivity.isFranchiserApplication()){
                School school = DBUtil.getSchoolFromDB(JuniorBaseActivity.juniorPreferences.getSchoolID());
                if(school!=null){
                    if(!targetAudienceIds.contains(school.getBranchId())){
                        targetAudienceIds.add(school.getBranchId());
                        targetIds.add(school.getBranchId());
                    }
                    if(!targetAudienceIds.contains(school.getFranchiseId())){
                        targetAudienceIds.add(school.getFranchiseId());
                    }
                    if(!targetAudienceIds.contains(school.getInstituteId())){
                        targetAudienceIds.add(school.getInstituteId());
                        targetIds.add(school.getBranchId());
                    }
                }

            }
            else if(JuniorBaseActivity.getApplicationUserType()==2){
                targetAudienceIds.add(JuniorBaseActivity.juniorPreferences.getSchoolID());
                School school= DBUtil.getSchoolFromDB(JuniorBaseActivity.juniorPreferences.getSchoolID());
                targetIds.add(JuniorBaseActivity.juniorPreferences.getSchoolID());
                if(school!=null&&!targetAudienceIds.contains(school.getFranchiseId())){
                    targetAudienceIds.add(school.getFranchiseId());
                }
                if(school!=null&&!targetAudienceIds.contains(school.getInstituteId())){
                    targetAudienceIds.add(school.getInstituteId());
                }
            }else{
                List<Kid>kids=DBUtil.getKidsForFamilyId(JuniorBaseActivity.juniorPreferences.getFamilyID());
                if(kids!=null){
                    for (Kid kid : kids) {
                        School school= DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());
                        if(!targetAudienceIds.contains(kid.getParseKidSchoolId())){
                            targetAudienceIds.add(kid.getParseKidSchoolId());
                        }
                        if(school!=null&&!targetAudienceIds.contains(school.getFranchiseId())){
                            targetAudienceIds.add(school.getFranchiseId());
                        }

                        if(school!=null&&!targetAudienceIds.contains(school.getInstituteId())){
                            targetAudienceIds.add(school.getInstituteId());
                        }
                    }
                }
            }
            // With share permission 1 and an ELEVATE category, the audience list is replaced by
            // one fixed id. Without that permission, two specific package names each add their own
            // fixed id instead.
            if(juniorPreferences!=null&&juniorPreferences.getLilTriangleContentSharePermission()==1){
                if(referenceObject.get("userType")!=null&&referenceObject.getString("userType").equals("ELEVATE")){
                    targetAudienceIds=new ArrayList<>();
                    targetAudienceIds.add("lilTriangle");
                }
            }
            else if(getPackageName().equals("com.aldetia")){
                targetAudienceIds.add("lilTriangle");
            }else if(getPackageName().equals("com.liltriangle.adigurukul")){
                targetAudienceIds.add("Adigurukul");
            }

            ParseQuery query = new ParseQuery(dataTableName);
            query.orderByDescending("createdAt");
            // An empty filter list adds no tag condition, and an empty audience list adds no
            // audience condition, so the query then reads the whole table in pages.
            if(filters!=null&&filters.size()>0){
                query.whereContainedIn("tags", filters);
            }
            if(targetAudienceIds.size()>0) {
                query.whereContainedIn("targetAudienceId", targetAudienceIds);
            }
            // Page of 50 rows at offset skip, newest first, leaving out rows flagged isDeleted.
            query.setLimit(50);
            query.setSkip(skip);
            query.whereNotEqualTo("isDeleted", true);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, com.parse.ParseException e) {
                    if (e == null) {
                        // Fewer than 50 rows marks the last page. A full page of 50 leaves paging
                        // on, so the next scroll may fetch an empty page, which only ends paging.
                        if (objects != null && objects.size() < 50) {
                            isEnd = true;
                        } else {
                            isEnd = false;
                        }

                        if (objects != null && objects.size() > 0) {
                             productsList.addAll(objects);
                        }
                        // Runs for every successful page, even an empty one, so binding always
                        // goes through LikesForPosts. On failure only the loader is hidden and
                        // isEnd stays true, so paging stops.
                        new JuniorMarketplaceSimilarProductsActivity.LikesForPosts(objects).execute();
                    }
                    else{
                        loadingGif.setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception e){
            // Any exception before the query is sent, such as a null referenceObject or a database
            // error, hides the loader and binds whatever is already loaded, or shows the empty
            // toast.
            e.printStackTrace();
            loadingGif.setVisibility(View.GONE);
            setUpList();
        }
    }

    /**
     * Background step for one page: fetches Like rows for the page's ids, counts them per product
     * and sets isLiked when the current user wrote one, then hands off to SharedContent or
     * setUpList on the UI thread.
     */
    public class LikesForPosts extends AsyncTask<ParseObject, ParseObject, Boolean> {
        List<ParseObject>products;

        public LikesForPosts(List<ParseObject> products) {
            this.products = products;
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            List<String>contentIds=new ArrayList<>();
            for(ParseObject product:products){
                contentIds.add(product.getObjectId());
            }
            // Likes are matched to the current user through parentId, or through teacherId for
            // user type 2.
            String userKey="parentId";
            if(JuniorBaseActivity.getApplicationUserType()==2){
                userKey="teacherId";
            }
            List<ParseObject> parseObjects=null;
            try {
                // The new rows are added to likeObjects, so earlier pages' likes are scanned too,
                // but a row counts only when its messageId equals the product's id. Example: three
                // Like rows for a product, one with the current teacher's id, give likesCount 3
                // and isLiked true.
                parseObjects=ParseUtil.getParseObjectsForListOfKeys("Likes","messageId",contentIds);
                if(parseObjects!=null){
                    likeObjects.addAll(parseObjects);
                }
                for(ParseObject product:products){
                    boolean isLiked=false;
                    int likeCount=0;
                    if(likeObjects!=null) {
                        Iterator<ParseObject> iterator = likeObjects.iterator();
                        while (iterator.hasNext()) {
                            ParseObject object = iterator.next();
                            if (product.getObjectId().equals(object.getString("messageId"))) {
                                likeCount++;
                                if(JuniorBaseActivity.getCurrentUserId().equals(object.getString(userKey))){
                                    isLiked=true;
                                }
                            }
                        }
                    }
                    // getProducts added these same objects to productsList, so the index is found
                    // by object id and set stores the updated instance back at its position.
                    int index=indexOfProduct(product.getObjectId());
                    if(index!=-1&&productsList!=null&&productsList.size()>index){
                        product.put("likesCount",likeCount);
                        product.put("isLiked",isLiked);
                        productsList.set(index,product);
                    }
                }
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Linear scan by objectId that returns the first match or -1.
         */
        public int indexOfProduct(String objectId){
            for(int i=0;i<productsList.size();i++){
                if(productsList.get(i).getObjectId().equals(objectId)){
                   return i;
               }
           }
            return -1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean needsToMove) {
            super.onPostExecute(needsToMove);
            // Only ELEVATE categories under share permission need the extra shared-content lookup
            // before binding; every other case binds at once.
            if(juniorPreferences!=null&&juniorPreferences.getLilTriangleContentSharePermission()==1){
                if(referenceObject.get("userType")!=null&&referenceObject.getString("userType").equals("ELEVATE")){
                    new JuniorMarketplaceSimilarProductsActivity.SharedContent(products).execute();
                }else{
                    loadingGif.setVisibility(View.GONE);
                    setUpList();
                }
            }
            else{
                loadingGif.setVisibility(View.GONE);
                setUpList();
            }

        }
    }

    /**
     * For ELEVATE categories, finds rows in the same table aimed at the user's school, franchise
     * or institute whose contentId is one of this page's ids, and records those contentIds in
     * sharedIds for the adapter.
     */
    public class SharedContent extends AsyncTask<ParseObject, ParseObject, Boolean> {
        List<ParseObject>products;

        public SharedContent(List<ParseObject> products) {
            this.products = products;
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {


            try {
                List<String>contentIds=new ArrayList<>();
                for(ParseObject product:products){
                    contentIds.add(product.getObjectId());
                }
                String dataTableName=referenceObject.getString("dataTableName");
                if(dataTableName==null){
                    dataTableName="MediaLink";
                }
                List<String> targetAudienceId = new ArrayList<String>();
                // The school id is always added, so the size check below always passes and the
                // query always runs.
                targetAudienceId.add(JuniorBaseActivity.juniorPreferences.getSchoolID());
                School school= DBUtil.getSchoolFromDB(JuniorBaseActivity.juniorPreferences.getSchoolID());
                if(school!=null&&!targetAudienceId.contains(school.getFranchiseId())){
                    targetAudienceId.add(school.getFranchiseId());
                }
                if(school!=null&&!targetAudienceId.contains(school.getInstituteId())){
                    targetAudienceId.add(school.getInstituteId());
                }

                if (targetAudienceId.size()>0) {
                    ParseQuery parseQuery = new ParseQuery(dataTableName);
                    parseQuery.whereContainedIn("targetAudienceId", targetAudienceId);
                    parseQuery.whereContainedIn("contentId", contentIds);
                    // find() blocks, which is allowed here because doInBackground runs off the UI
                    // thread.
                    List<ParseObject> parseObjects = parseQuery.find();
                    if (parseObjects != null && parseObjects.size() > 0) {
                        for (ParseObject object : parseObjects) {
                            if (contentIds.contains(object.getString("contentId"))) {
                               sharedIds.add(object.getString("contentId"));
                            }
                        }
                    }
                    return true;
                }
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reached only after an exception; onPostExecute ignores the result and binds anyway.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            loadingGif.setVisibility(View.GONE);
            setUpList();
        }
    }


    /**
     * Notification path: loads the MediaCategories row whose objectId came in the
     * CONTENT_OBJECT_ID extra into referenceObject.
     */
    public class ProductObject extends AsyncTask<ParseObject, ParseObject, Boolean> {

        public ProductObject() {

        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                String objectId=getIntent().getStringExtra("CONTENT_OBJECT_ID");
                referenceObject= ParseUtil.getFirstParseObject("MediaCategories", "objectId", objectId);
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingGif.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Boolean needsToMove) {
            super.onPostExecute(needsToMove);
            // No category found, or the lookup failed: the user is told and the screen closes,
            // since getProducts needs the category.
            if(referenceObject==null){
                loadingGif.setVisibility(View.GONE);
                Toast.makeText(JuniorMarketplaceSimilarProductsActivity.this,"Please try after some time",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Same start-up order as a normal launch: toolbar first, then the first page.
            initToolBar();
            getProducts();
        }
    }


    public void onClickDelete(View view){
        // The tapped view's tag must hold the ParseObject to delete.
        readAlertDialog("Do you want to delete this story/activity",(ParseObject)view.getTag());
    }
    public void readAlertDialog(String msg, final  ParseObject productParseObject) {
        // The popup width is 70% of JuniorBaseActivity.width.
        double   popupWidth= JuniorBaseActivity.width*0.7;
        dialogMenu = new PowerMenu.Builder(JuniorMarketplaceSimilarProductsActivity.this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER) // Animation start point
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth((int)popupWidth)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View footerView=dialogMenu.getFooterView();
            View view = (View) findViewById(R.id.similarProductLayout);
            View divider_line=(View)footerView.findViewById(R.id.divider_line);
            TextView textView_yes=(TextView)footerView.findViewById(R.id.textView_yes);
            TextView textView_no=(TextView)footerView.findViewById(R.id.textView_no);
            TextView dialog_message=(TextView)footerView.findViewById(R.id.dialog_message);
            divider_line.setVisibility(View.VISIBLE);
            dialog_message.setText(msg);
            // The no view is labelled Delete in red and the yes view Cancel; the listeners below
            // follow these labels, not the view ids.
            textView_no.setText("Delete");
            textView_yes.setText("Cancel");
            textView_no.setTextColor(getResources().getColor(R.color.red));
            dialogMenu.showAtCenter(view);

            textView_no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteProduct(productParseObject);
                    dialogMenu.dismiss();
                }
            });
            textView_yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   dialogMenu.dismiss();
                }});
        }
    }
    public void deleteProduct(final ParseObject parseObject){
        // Saves a bare object with the same class and id that carries only isDeleted and
        // deletedBy. The row stays on the server and the query's isDeleted condition hides it from
        // later loads.
        ParseObject deletedObject=new ParseObject(parseObject.getClassName());
        deletedObject.setObjectId(parseObject.getObjectId());
        deletedObject.put("isDeleted",true);
        deletedObject.put("deletedBy",JuniorBaseActivity.getCurrentUserId());
        progressDialog.show();
        deletedObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                progressDialog.dismiss();
                if(e==null){
                    // On success the original instance is removed from the shared productsList and
                    // the list adapter is notified; on failure the list is left as it was.
                    productsList.remove(parseObject);
                    eventsAdapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(JuniorMarketplaceSimilarProductsActivity.this,"Please try after some time",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void onClickProduct(View view){
       // Opens the product details screen; no extras are added to the intent.
       startActivity(new Intent(JuniorMarketplaceSimilarProductsActivity.this,JuniorMarketplaceProductDetailsActivity.class));
    }
}
