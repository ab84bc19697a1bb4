/*
 * Drives a merchant form for publishing a food item. It reads the chosen name, category id,
 * attribute values and optional template pictures from the launching intent, and loads unit,
 * garden and special-service lists from the server. It also collects prices, amounts, a map
 * address, a scanned certificate and two picture sets. Submitting runs a fixed chain: gotoSend
 * validates, UploadPicsTasK uploads the local banner images one at a time, UploadPicsTasK1 then
 * uploads every description image, and AddFood posts all fields. Both upload chains share the
 * index counter and fill the pics, logo and pics1 strings, so the banner chain must finish before
 * the description chain starts.
 */
package com.belrimex.eatinczmerchant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.PicAdapter;
import com.belrimex.eatinczmerchant.adapter.PicAdapter1;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.FoodtypeJsonInfo;
import com.belrimex.eatinczmerchant.mod.GardenInfo;
import com.belrimex.eatinczmerchant.mod.ImageInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.NewGardenInfo;
import com.belrimex.eatinczmerchant.mod.PicsInfo;
import com.belrimex.eatinczmerchant.mod.SpecialServicInfo;
import com.belrimex.eatinczmerchant.mod.UnitInfo;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.JsonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so a single onClick switch serves the yes/no toggles,
 * submit button, template, address, scan, garden and unit controls.
 */
public class AddFoodActivity extends BaseActivity implements View.OnClickListener
{
    private EditText et_title_addfood;
    private TextView tv_guige_addfood, tv_name_addfood, tv_unit_addfood, tv_address_addfood, tv_fromplace_addfood;
    private EditText et_price_addfood, et_amount_addfood, et_brand_addfood, et_discription_addfood;

    private ImageView iv_sm_addfood, iv_tk_addfood;
    private TextView tv_isupload_addfood;
    private LinearLayout ll_yes, ll_no;
    private ImageView iv_yes, iv_no;
    private TextView tv_yes, tv_no;
    private PicAdapter adapter;
    private GridViewForNoScroll gv_pic_addfood, gv_picdiscription_addfood, gv_services_addfood;
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_CAMERA_CODE1 = 21;
    private PicAdapter1 adapter1;
    /**
     * Banner entries, mixing local compressed file paths with server addresses that start with
     * "http". It is usually the same list object the banner adapter holds, so appending here
     * changes the grid's data.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    private ArrayList<String> imagePaths = null;
    /**
     * Absolute paths of the compressed description images; comImg1 rebuilds it from scratch on
     * every pick.
     */
    private ArrayList<String> urlList1 = new ArrayList<>();
    /**
     * Raw picker paths from the last description pick. They are given to PicAdapter1 and come back
     * to the picker as the preselected paths.
     */
    private ArrayList<String> imagePaths1 = null;
    private Button bt_submit_addfood;
    /**
     * Adrs is the text from the map screen and is sent as from_place; certificate is the scan
     * result string. Both stay empty until their screens return.
     */
    private String Adrs = "", certificate = "";
    /**
     * Boxed Double and null until an address is picked; AddFood concatenates them with "", so they
     * are sent as text.
     */
    private Double Lat, Lng;
    /**
     * "1" after tapping yes, "0" after tapping no. It stays empty, and is sent as empty, if
     * neither is tapped.
     */
    private String is_local_food = "";
    /**
     * popwindow is shared by the garden and unit pickers, so an item click dismisses whichever one
     * was shown last; popupWindo holds the notice popup.
     */
    private PopupWindow popwindow, popupWindo;
    private ArrayList<FoodtypeJsonInfo> foodtypejsonlist = new ArrayList<>();
    private String tree_id = "";
    private EditText et_weight_addfood;
    private String food_name = "";
    private ArrayList<GardenInfo> gardenlist = new ArrayList<>();
    private ArrayList<UnitInfo> unitlist = new ArrayList<>();
    private ArrayList<SpecialServicInfo> serviclist = new ArrayList<>();
    /**
     * Template pictures passed in by the caller; may be null, which initView treats the same as
     * empty.
     */
    private ArrayList<PicsInfo> piclist = new ArrayList<>();
    /**
     * Subset of urlList that is still local and must be uploaded, in the same relative order as in
     * urlList.
     */
    private ArrayList<String> uploadurlList = new ArrayList<>();
    /**
     * Server URLs returned by UploadPicsTasK, appended in upload order so that entry k matches
     * uploadurlList entry k.
     */
    private ArrayList<String> uploadPicsList = new ArrayList<>();
    /**
     * Empty when the placeholder first garden entry is picked or nothing is picked.
     */
    private String garden_id = "";
    private String special_services = "";
    /**
     * Position in whichever upload chain is running. Both chains reset it to 0 before starting, so
     * they must not run at the same time.
     */
    int index = 0;
    /**
     * pics is the comma-joined banner list, logo its first entry, and pics1 the comma-joined
     * description list; AddFood sends them as banners, logo and pics.
     */
    String pics = "";
    String logo = "";
    String pics1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfood);

        // getData must run before initView, because initView reads food_name, foodtypejsonlist and
        // piclist.
        getData();
        initView();

        // The three list requests are sent together. Each shows the shared loading dialog and
        // dismisses it on its own response, so the dialog can close before the other two requests
        // finish.
        FoodunitList();
        GetGardenList();
        SpecialServiceList();
    }

    private void getData()
    {
        food_name = getIntent().getStringExtra("food_name");
        tree_id = getIntent().getStringExtra("tree_id");
        // initView and AddFood call size() on this list without a null check, so the caller must
        // always supply this extra, even as an empty list.
        foodtypejsonlist = (ArrayList<FoodtypeJsonInfo>) getIntent().getSerializableExtra("foodtypejsonlist");
        piclist = (ArrayList<PicsInfo>) getIntent().getSerializableExtra("pics");

        //自营
        GardenInfo gardenInfo = new GardenInfo();
        // A fixed first garden entry with an empty id, so choosing it sends an empty garden_id;
        // GetGardenList appends server gardens after it.
        gardenInfo.setId("");
        gardenInfo.setName("自营");
        gardenlist.add(gardenInfo);
    }

    private void initView()
    {
        setTitleBack();
        setTitleName("发布菜品");

        et_title_addfood = (EditText) findViewById(R.id.et_title_addfood);

        tv_guige_addfood = (TextView) findViewById(R.id.tv_guige_addfood);
        tv_name_addfood = (TextView) findViewById(R.id.tv_name_addfood);
        tv_unit_addfood = (TextView) findViewById(R.id.tv_unit_addfood);
        tv_address_addfood = (TextView) findViewById(R.id.tv_address_addfood);
        tv_fromplace_addfood = (TextView) findViewById(R.id.tv_fromplace_addfood);
        tv_unit_addfood.setOnClickListener(this);
        tv_address_addfood.setOnClickListener(this);
        tv_fromplace_addfood.setOnClickListener(this);

        et_price_addfood = (EditText) findViewById(R.id.et_price_addfood);
        // The price field takes its input filter from BaseConstant.EditInputFilter, which receives
        // the field itself.
        et_price_addfood.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_price_addfood)});
        et_amount_addfood = (EditText) findViewById(R.id.et_amount_addfood);
        et_brand_addfood = (EditText) findViewById(R.id.et_brand_addfood);
        et_discription_addfood = (EditText) findViewById(R.id.et_discription_addfood);
        et_weight_addfood = (EditText) findViewById(R.id.et_weight_addfood);

        gv_services_addfood = (GridViewForNoScroll) findViewById(R.id.gv_services_addfood);
        gv_pic_addfood = (GridViewForNoScroll) findViewById(R.id.gv_pic_addfood);//图片
        gv_picdiscription_addfood = (GridViewForNoScroll) findViewById(R.id.gv_picdiscription_addfood);

        tv_isupload_addfood = (TextView) findViewById(R.id.tv_isupload_addfood);
        iv_sm_addfood = (ImageView) findViewById(R.id.iv_sm_addfood);

        iv_sm_addfood.setOnClickListener(this);
        ll_yes = (LinearLayout) findViewById(R.id.ll_yes);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        iv_yes = (ImageView) findViewById(R.id.iv_yes);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        tv_yes = (TextView) findViewById(R.id.tv_yes);
        tv_no = (TextView) findViewById(R.id.tv_no);
        ll_yes.setOnClickListener(this);
        ll_no.setOnClickListener(this);

        iv_tk_addfood = (ImageView) findViewById(R.id.iv_tk_addfood);
        iv_tk_addfood.setOnClickListener(this);
        // The template-picture button is shown only when the intent carried at least one picture.
        if (piclist != null && piclist.size() > 0)
        {
            iv_tk_addfood.setVisibility(View.VISIBLE);
        } else
        {
            iv_tk_addfood.setVisibility(View.GONE);
        }

        bt_submit_addfood = (Button) findViewById(R.id.bt_submit_addfood);
        bt_submit_addfood.setOnClickListener(this);

        tv_name_addfood.setText(food_name);
        // Joins the attribute values with single spaces. For example, values "Large" and "Red"
        // give "Large Red", and the title is prefilled as food_name + " Large Red". An empty list
        // leaves attr empty, so the title ends with a space.
        String attr = "";
        if (foodtypejsonlist.size() > 0)
        {
            for (int i = 0; i < foodtypejsonlist.size(); i++)
            {
                if (i == 0)
                {
                    attr = foodtypejsonlist.get(0).getValue();
                } else
                {
                    attr = attr + " " + foodtypejsonlist.get(i).getValue();
                }
            }
        }

        tv_guige_addfood.setText(attr);
        et_title_addfood.setText(food_name + " " + attr);

        adapter = new PicAdapter(this, urlList);
        gv_pic_addfood.setAdapter(adapter);
        gv_pic_addfood.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Only a tap on the position equal to the image count, just past the last image,
                // opens the picker; taps on existing images do nothing here.
                if (i == adapter.geturlLists().size())
                {
                    requestReadCameraPermissions(new CheckPermListener()
                    {
                        public void superREADPermission()
                        {
                            PhotoPickerIntent intent = new PhotoPickerIntent(AddFoodActivity.this);
                            // Single mode returns one path per pick; loadimagePaths appends it to
                            // the existing banners instead of replacing them.
                            intent.setSelectModel(SelectModel.SINGLE);
                            intent.setShowCarema(true);
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });

        // Description grid allows 9 images; imagePaths1 is still null here and is set on the first
        // pick.
        adapter1 = new PicAdapter1(this, urlList1, imagePaths1, 9);
        gv_picdiscription_addfood.setAdapter(adapter1);
        gv_picdiscription_addfood.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if (i == adapter1.geturlLists().size())
                {
                    requestReadCameraPermissions(new CheckPermListener()
                    {
                        public void superREADPermission()
                        {
                            PhotoPickerIntent intent = new PhotoPickerIntent(AddFoodActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true);
                            intent.setMaxTotal(9);
                            // Passes the current selection back in so the picker starts with those
                            // paths checked and the 9-image total covers old and new picks;
                            // loadimagePaths1 then replaces the whole set.
                            intent.setSelectedPaths(adapter1.getimagePaths());
                            startActivityForResult(intent, REQUEST_CAMERA_CODE1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        switch (view.getId())
        {
            case R.id.ll_yes://是

                // The two toggles swap icon and colour, so only one option shows as selected at a
                // time.
                iv_yes.setBackgroundResource(R.mipmap.fbcp_xzb);
                iv_no.setBackgroundResource(R.mipmap.fbcp_xz);
                tv_yes.setTextColor(getResources().getColor(R.color.orange));
                tv_no.setTextColor(getResources().getColor(R.color.text_gray));
                is_local_food = "1";
                break;
            case R.id.ll_no://否

                iv_yes.setBackgroundResource(R.mipmap.fbcp_xz);
                iv_no.setBackgroundResource(R.mipmap.fbcp_xzb);
                tv_yes.setTextColor(getResources().getColor(R.color.text_gray));
                tv_no.setTextColor(getResources().getColor(R.color.orange));
                is_local_food = "0";
                break;

            case R.id.bt_submit_addfood:
                gotoSend();
                break;
            case R.id.iv_tk_addfood:
                // Template pictures may be added only while fewer than 3 banners exist; the chosen
                // one returns with request code 3.
                if (adapter.geturlLists().size() < 3)
                {
                    Intent intent = new Intent(this, SelectPicsActivity.class);
                    intent.putExtra("pics", piclist);
                    startActivityForResult(intent, 3);
                } else
                {
                    CustomToast.show("最多上传3张");
                }
                break;
            case R.id.tv_address_addfood:
                requestLocationPermissions(new CheckPermListener()
                {
                    public void superREADPermission()
                    {
                        Intent intent = new Intent(AddFoodActivity.this, MapPointActivity.class);
                        // Request code 1 is matched in onActivityResult to read adrs, lat and lng.
                        startActivityForResult(intent, 1);
                    }
                });

                break;
            case R.id.iv_sm_addfood:
                requestCameraPermissions(new CheckPermListener()
                {
                    public void superREADPermission()
                    {
                        Intent intent1 = new Intent(AddFoodActivity.this, CaptureActivity.class);
                        // Request code 2 is matched in onActivityResult to read the scanned
                        // resultString into certificate.
                        startActivityForResult(intent1, 2);
                    }
                });

                break;
            case R.id.tv_fromplace_addfood:

                // The garden list always holds at least the placeholder entry, so this check
                // passes. The unit check below fails until FoodunitList has loaded data, and the
                // tap then does nothing.
                if (gardenlist.size() > 0)
                {
                    showGardenlist(tv_fromplace_addfood, gardenlist);
                }
                break;

            case R.id.tv_unit_addfood:

                if (unitlist.size() > 0)
                {
                    showUnit(tv_unit_addfood, unitlist);
                }
                break;
        }
    }

    private void gotoSend()
    {
        // Checks the fields in this order and shows the message for the first empty one only. The
        // brand, address, garden and both picture sets are required; the local-food choice and
        // certificate are not checked.
        if (et_title_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请输入菜品标题");
        } else if (et_price_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请输入菜品价格");
        } else if (tv_unit_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请选择单位");
        } else if (et_weight_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请输入单位重量");
        } else if (et_amount_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请输入供货量");
        } else if (et_brand_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请输入菜品品牌");
        } else if (tv_address_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请选择发货地址");
        } else if (tv_fromplace_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请选择种植来源");
        } else if (adapter.geturlLists().size() == 0)
        {
            CustomToast.show("请上传菜品轮播图片");
        } else if (adapter1.geturlLists().size() == 0)
        {
            CustomToast.show("请上传菜品介绍图片");
        } else if (et_discription_addfood.getText().toString().trim().length() == 0)
        {
            CustomToast.show("请输入菜品介绍");
        } else
        {
            // Builds a comma-joined list of the selected service names. For example, selected "A"
            // and "C" out of A, B, C give "A,C"; no selection gives an empty string.
            special_services = "";
            for (int i = 0; i < serviclist.size(); i++)
            {
                if (serviclist.get(i).isSelect())
                {
                    if (special_services.equals(""))
                    {
                        special_services = serviclist.get(i).getName();
                    } else
                    {
                        special_services = special_services + "," + serviclist.get(i).getName();
                    }
                }

            }
            // Resets the outputs of an earlier attempt, so a retry after a failed upload starts
            // clean.
            pics = "";
            index = 0;

            urlList = new ArrayList<>();
            // Re-points urlList at the adapter's live list, so the merge in UploadPicsTasK walks
            // the same banners that were validated.
            urlList = adapter.geturlLists();
            uploadurlList.clear();

            for (int i = 0; i < adapter.geturlLists().size(); i++)
            {
                // Entries whose first four characters are "http" are already on the server; every
                // other entry is a local file and is queued for upload.
                if (!adapter.geturlLists().get(i).substring(0, 4).equals("http"))
                {
                    uploadurlList.add(urlList.get(i));
                }
            }

            // Uploads only the first queued file here; UploadPicsTasK chains the rest using index.
            if (uploadurlList.size() > 0)
            {
                String url = uploadurlList.get(0);

                uploadPicsList = new ArrayList<>();
                new UploadPicsTasK().execute(url);

            } else
            {

                // Every banner is already remote, so logo and pics are built directly from
                // urlList. For example, [A, B] gives logo A and pics "A,B".
                for (int i = 0; i < urlList.size(); i++)
                {
                    if (i == 0)
                    {
                        logo = urlList.get(0);
                        pics = urlList.get(0);
                    } else
                    {
                        pics = pics + "," + urlList.get(i);
                    }
                }

                pics1 = "";
                index = 0;
                // Validation above guarantees at least one description image, so get(0) has an
                // entry to read.
                String url = adapter1.geturlLists().get(0);
                new UploadPicsTasK1().execute(url);

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The photo picker reports RESULT_OK, while the map, scanner and template screens are
        // accepted only with result code 200.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CAMERA_CODE:
                    // The picker returns its chosen paths under the "select_result" key.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list);

                    break;
                case REQUEST_CAMERA_CODE1:
                    ArrayList<String> list1 = data.getStringArrayListExtra("select_result");
                    loadimagePaths1(list1);
                    break;
            }
        } else if (resultCode == 200)
        {
            switch (requestCode)
            {
                case 1:
                    Adrs = data.getStringExtra("adrs");
                    // If the map screen omits a coordinate, it defaults to 0.0.
                    Lat = data.getDoubleExtra("lat", 0.0);
                    Lng = data.getDoubleExtra("lng", 0.0);
                    tv_address_addfood.setText(Adrs);
                    break;
                case 2:
                    certificate = data.getStringExtra("resultString");
                    // Shows the marker that a certificate has been scanned; the string itself is
                    // sent later by AddFood.
                    tv_isupload_addfood.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    String url = data.getStringExtra("url");
                    // Adds the template picture's server URL to the banners and rebinds a new
                    // adapter so the grid shows it; AddFood sends it as is because it begins with
                    // "http".
                    urlList.add(url);
                    adapter = new PicAdapter(this, urlList);
                    gv_pic_addfood.setAdapter(adapter);
                    break;
            }
        }
    }

    private void loadimagePaths(final ArrayList<String> paths)
    {
        urlList = new ArrayList<>();
        // Aliases urlList to the adapter's current list, so comImg appends to the existing
        // banners.
        urlList = adapter.geturlLists();

        comImg(paths);
    }

    public void comImg(final ArrayList<String> paths)
    {
        new AsyncTask<Void, Void, Void>()
        {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // Blocks the screen with a progress dialog while images are compressed off the UI
                // thread.
                dialog = ProgressDialog.show(AddFoodActivity.this, "",
                        "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                for (int i = 0; i < paths.size(); i++)
                {
                    try
                    {
                        // Asks FileUtils.compressImg for a copy within 300 × 1024 = 307200 bytes.
                        // A null result or an IOException skips that image silently, so the grid
                        // can end up with fewer images than were picked.
                        File file = FileUtils.compressImg(new File(
                                paths.get(i)), 300 * 1024);
                        if (file != null)
                        {
                            // Runs on the background thread and appends to the list the current
                            // adapter still holds; the grid is rebound only afterwards, in
                            // onPostExecute.
                            urlList.add(file.getAbsolutePath());
                        }
                    } catch (IOException e)
                    {
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                // A fresh adapter is built on the UI thread after compression, so the grid picks
                // up the appended paths and the add cell moves to the new end.
                adapter = new PicAdapter(AddFoodActivity.this, urlList);
                gv_pic_addfood.setAdapter(adapter);
            }
        }.execute();
    }

    private void loadimagePaths1(final ArrayList<String> paths)
    {
        // Replaces both description lists, because the multi-picker returns the complete
        // selection, old paths included, rather than only the new ones.
        imagePaths1 = new ArrayList<>();
        urlList1 = new ArrayList<>();
        imagePaths1.addAll(paths);
        comImg1(paths);
    }

    public void comImg1(final ArrayList<String> paths)
    {
        new AsyncTask<Void, Void, Void>()
        {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                dialog = ProgressDialog.show(AddFoodActivity.this, "",
                        "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                for (int i = 0; i < paths.size(); i++)
                {
                    try
                    {
                        File file = FileUtils.compressImg(new File(
                                paths.get(i)), 300 * 1024);
                        if (file != null)
                        {
                            // Compressed paths are added in picker order, and an image that fails
                            // compression is left out.
                            urlList1.add(file.getAbsolutePath());
                        }
                    } catch (IOException e)
                    {
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                // The description adapter is rebuilt with the compressed paths for display and the
                // raw paths for the next picker call.
                adapter1 = new PicAdapter1(AddFoodActivity.this, urlList1, imagePaths1, 9);
                gv_picdiscription_addfood.setAdapter(adapter1);
            }
        }.execute();
    }

    //产地
    public void showGardenlist(final TextView tv, final ArrayList<GardenInfo> list)
    {

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pw_listview, null);

        ListView lv_content = (ListView) contentView.findViewById(R.id.lv_content);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Dismisses the popup, then stores the garden id for AddFood and shows the name in
                // the tapped field, which gotoSend checks for emptiness.
                popwindow.dismiss();
                garden_id = list.get(position).getId();
                tv.setText(list.get(position).getName());
            }

        });
        lv_content.setAdapter(new CommonAdapter<GardenInfo>(AddFoodActivity.this, list, R.layout.item_listview_simple)
        {
            @Override
            public void convert(ViewHolder viewHolder, GardenInfo item)
            {
                viewHolder.setText(R.id.textview, item.getName());
            }
        });


        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        // The popup is placed right under the field and fills the space down to the bottom of the
        // display. For example, a field at y = 800 and 100 px tall on a 1920 px display gives a
        // popup at y = 900, 1020 px high.
        int popupHeight = location[1] + tv.getHeight();

        int heightPixel = getWindowManager().getDefaultDisplay().getHeight();
        int height = heightPixel - popupHeight ;
        int width = tv.getWidth();
        // The width matches the field; the dp2px term subtracts an offset of 0 dp.
        popwindow = new PopupWindow(contentView, width - ScreenUtils.dp2px(AddFoodActivity.this, 0), height, true);
        popwindow.setOutsideTouchable(true);
        fitPopupWindowOverStatusBar(popwindow);
        // A background drawable is set together with outside-touch, so a tap outside the list
        // closes the popup.
        popwindow.setBackgroundDrawable(new ColorDrawable());
        popwindow.showAtLocation(contentView, Gravity.NO_GRAVITY, (location[0] + ScreenUtils.dp2px(AddFoodActivity.this, 0)),
                (location[1] + tv.getHeight()));

    }


    //单位
    public void showUnit(final TextView tv, final ArrayList<UnitInfo> list)
    {

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pw_listview, null);

        ListView lv_content = (ListView) contentView.findViewById(R.id.lv_content);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                popwindow.dismiss();
                // Only the unit text is kept; gotoSend checks it and AddFood sends it as unit.
                tv.setText(list.get(position).getUnit());

                // Prefills the weight of one unit in kilograms: kg gives 1, g 0.001, jin 0.5 and
                // liang 0.05. Any other unit clears the field so the user must enter it.
                if (list.get(position).getUnit().equals("kg"))
                {
                    et_weight_addfood.setText("1");
                } else if (list.get(position).getUnit().equals("g"))
                {
                    et_weight_addfood.setText("0.001");
                } else if (list.get(position).getUnit().equals("斤"))
                {
                    et_weight_addfood.setText("0.5");
                } else if (list.get(position).getUnit().equals("两"))
                {
                    et_weight_addfood.setText("0.05");
                } else
                {
                    et_weight_addfood.setText("");
                }
            }

        });
        lv_content.setAdapter(new CommonAdapter<UnitInfo>(AddFoodActivity.this, list, R.layout.item_listview_simple)
        {
            @Override
            public void convert(ViewHolder viewHolder, UnitInfo item)
            {
                viewHolder.setText(R.id.textview, item.getUnit());
            }
        });


        int[] location = new int[2];
        tv.getLocationOnScreen(location);
        int popupHeight = location[1] + tv.getHeight();

        int heightPixel = getWindowManager().getDefaultDisplay().getHeight();
        int height = heightPixel - popupHeight ;
        int width = tv.getWidth();
        popwindow = new PopupWindow(contentView, width - ScreenUtils.dp2px(AddFoodActivity.this, 0), height, true);
        popwindow.setOutsideTouchable(true);
        fitPopupWindowOverStatusBar(popwindow);
        popwindow.setBackgroundDrawable(new ColorDrawable());
        popwindow.showAtLocation(contentView, Gravity.NO_GRAVITY, (location[0] + ScreenUtils.dp2px(AddFoodActivity.this, 0)),
                (location[1] + tv.getHeight()));

    }


    private void FoodunitList()//单位
    {
        // Shows the shared loading dialog; each callback below dismisses it first.
        AddFoodActivity.this.getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/unit/list", params, new TypeToken<DataResult<ArrayList<UnitInfo>>>()
        {
        }.getType(), new ResponseListener<DataResult<ArrayList<UnitInfo>>>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ArrayList<UnitInfo>> response)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                if (response == null)
                {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else
                {
                    // Status 200 is success, 100 sends the user to log in again, and any other
                    // status shows the server message.
                    if (200 == response.getStatus())
                    {

                        if (response.getData() != null
                                && response.getData().size() > 0)
                        {
                            // Replaces the unit list only when the server returns at least one
                            // unit, so an empty reply leaves the unit picker unable to open.
                            unitlist = response.getData();
                        }
                    } else if (100 == response.getStatus()) //重新登录
                    {
                        toLogin();
                    } else
                    {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }

    private void GetGardenList()  //产地
    {
        AddFoodActivity.this.getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        // Asks for gardens with verify_state 1 and state 3, up to 1000 on a single page.
        params.put("verify_state", "1");
        params.put("state", "3");
        params.put("page", "1");
        params.put("page_size", "1000");
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/garden/new-get-garden-list", params, new TypeToken<DataResult<NewGardenInfo>>()
        {
        }.getType(), new ResponseListener<DataResult<NewGardenInfo>>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<NewGardenInfo> response)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                if (response == null)
                {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else
                {
                    if (200 == response.getStatus())
                    {
                        if (response.getData() != null
                                && response.getData().getGoodsGardens() != null
                                && response.getData().getGoodsGardens().size() > 0)
                        {
                            for (int i = 0; i < response.getData().getGoodsGardens().size(); i++)
                            {
                                // Server gardens are appended after the placeholder entry from
                                // getData, so position 0 in the picker stays the placeholder.
                                gardenlist.add(response.getData().getGoodsGardens().get(i));
                            }
                        }
                    } else if (100 == response.getStatus()) //重新登录
                    {
                        toLogin();
                    } else
                    {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }

    private void SpecialServiceList() // 服务
    {
        AddFoodActivity.this.getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/special-service/list", params, new TypeToken<DataResult<ArrayList<SpecialServicInfo>>>()
        {
        }.getType(), new ResponseListener<DataResult<ArrayList<SpecialServicInfo>>>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ArrayList<SpecialServicInfo>> response)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                if (response == null)
                {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else
                {
                    if (200 == response.getStatus())
                    {
                        if (response.getData() != null
                                && response.getData().size() > 0)
                        {
                            for (int i = 0; i < response.getData().size(); i++)
                            {
                                // Every service starts unselected, so gotoSend sends only the
                                // services the user has tapped.
                                response.getData().get(i).setSelect(false);
                                serviclist.add(response.getData().get(i));
                            }

                            // The grid is built only after a non-empty reply; otherwise no
                            // services are shown and special_services stays empty.
                            showgridList(serviclist);
                        }
                    } else if (100 == response.getStatus()) //重新登录
                    {
                        toLogin();
                    } else
                    {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }

    private void showgridList(final ArrayList<SpecialServicInfo> list)
    {
        CommonAdapter adapter = new CommonAdapter<SpecialServicInfo>(this, list, R.layout.item_service)
        {
            @Override
            public void convert(ViewHolder viewHolder, final SpecialServicInfo item)
            {
                viewHolder.setText(R.id.tv_service, item.getName());

                if (item.isSelect())
                {
                    viewHolder.setTextcolor(R.id.tv_service, getResources().getColor(R.color.orange));
                    viewHolder.getView(R.id.iv_service).setBackgroundResource(R.mipmap.fbcp_xzb);
                } else
                {
                    viewHolder.setTextcolor(R.id.tv_service, getResources().getColor(R.color.text_gray));
                    viewHolder.getView(R.id.iv_service).setBackgroundResource(R.mipmap.fbcp_xz);

                }
                // A tap on a cell flips that item's select flag, and notifyDataSetChanged redraws
                // the icon and colour. gotoSend later reads the flag from the same objects in
                // serviclist.
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (item.isSelect())
                        {
                            item.setSelect(false);
                        } else
                        {
                            item.setSelect(true);
                        }
                        notifyDataSetChanged();
                    }
                });

            }
        };


        gv_services_addfood.setAdapter(adapter);


    }


    private void AddFood() //提交
    {
        // The upload tasks may have left the loading dialog open, so it is shown only if it is not
        // already visible.
        if(!getlDialog().isShowing())
        {
            getlDialog().show();
        }

        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("tree_id", tree_id);
        params.put("food_name", tv_name_addfood.getText().toString().trim());
        // Sends the attribute objects serialised to JSON with Gson, or an empty string when there
        // are none.
        if (foodtypejsonlist.size() > 0)
        {
            Gson gson = new Gson();
            String food_attr_json = gson.toJson(foodtypejsonlist);
            params.put("food_attr_json", food_attr_json);
        } else
        {
            params.put("food_attr_json", "");
        }
        params.put("price", et_price_addfood.getText().toString().trim());
        params.put("unit", tv_unit_addfood.getText().toString().trim());
        // The title is sent untrimmed, unlike most other text fields.
        params.put("goods_name", et_title_addfood.getText().toString());
        params.put("left_amount", et_amount_addfood.getText().toString().trim());
        params.put("from_place", Adrs);
        params.put("from_place_lng", Lng + "");
        params.put("from_place_lat", Lat + "");
        params.put("is_local_food", is_local_food);
        params.put("certificate", certificate);
        params.put("discription", et_discription_addfood.getText().toString().trim());
        params.put("brand", et_brand_addfood.getText().toString().trim());
        params.put("garden_id", garden_id);
        params.put("special_services", special_services);
        // pics1 (description images) goes out as pics, and pics (banners) as banners; logo is the
        // first banner.
        params.put("pics", pics1);
        params.put("banners", pics);
        params.put("logo", logo);
        params.put("heavy", et_weight_addfood.getText().toString().trim());
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/food/add", params, new TypeToken<DataResult>()
        {
        }.getType(), new ResponseListener<DataResult>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult response)
            {
                AddFoodActivity.this.getlDialog().dismiss();
                if (response == null)
                {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else
                {
                    if (200 == response.getStatus())
                    {
                        // Sends a broadcast with the action "AddFood" for any registered
                        // receivers, then shows the review notice as a long toast and closes this
                        // screen.
                        Intent intent = new Intent("AddFood");
                        sendBroadcast(intent);

                        Toast.makeText(AddFoodActivity.this, "您发布的菜品已提交后台，具体审核时间为周一～周五 8:00～18:00，请耐心等待~",
                                Toast.LENGTH_LONG).show();
                        finish();

                        // Also closes the earlier category screens through their static instant
                        // fields. The third one is finished only when attributes were chosen, and
                        // the other three are always finished on success.
                        if (foodtypejsonlist.size() > 0)
                        {
                            FoodTypeActivity3.instant.finish();
                        }
                        FoodTypeActivity2.instant.finish();
                        FoodTypeActivity1.instant.finish();
                        FoodTypeActivity.instant.finish();
                    } else
                    {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Shows a full-screen popup with the review notice, centered, which its OK button dismisses.
     */
    private void showPopupWindow()
    {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pw_dialog2, null);
        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText("您发布的菜品已提交后台，具体审核\\n时间为周一～周五 8:00～18:00，\\n请耐心等待~");
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupWindo.dismiss();
            }
        });
        // 获取屏幕的width和height
        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Sized to the full display and focusable, so it takes all touches until dismissed.
        popupWindo = new PopupWindow(contentView, width, height, true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        popupWindo
                .setBackgroundDrawable(new ColorDrawable());

        fitPopupWindowOverStatusBar(popupWindo);
        // 居中显示
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }


    /**
     * Uploads the description images one at a time. Each success appends the returned URL to pics1
     * and starts a new task for the next index; after the last one it calls AddFood.
     */
    public class UploadPicsTasK1 extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // BaseConstant.updatePic runs off the UI thread and returns the server's reply as a
            // string for onPostExecute to parse.
            return BaseConstant.updatePic(params[0]);
        }

        @Override
        protected void onPostExecute(String result) throws JsonParseException
        {
            // If the reply is not parseable JSON, or later has a missing or non-200 status, the
            // dialog is closed and the chain stops; the fields keep their values so the user can
            // submit again.
            if (JsonUtils.getJsonElement(result) == null)
            {        //失败
                getlDialog().dismiss();
            } else
            {
                Type type = new TypeToken<ImageInfo>()
                {
                }.getType();
                ImageInfo info = (ImageInfo) CommonUtils.fromJson(result, type, "yyyy-MM-dd HH:mm:ss");
                if (info != null)
                {
                    if (200 == info.getStatus())
                    {
                        String url = info.getRes_url();
                        // Joins URLs with commas in upload order. For example, replies U1 then U2
                        // give "U1,U2".
                        if (pics1.trim().equals(""))
                        {
                            pics1 = url;
                        } else
                        {
                            pics1 = pics1 + "," + url;
                        }
                        //上传下一张
                        index++;
                        // Reads the adapter's current list each time, so its size decides when the
                        // chain ends and AddFood is called.
                        if (index < adapter1.geturlLists().size())
                        {
                            String url1 = adapter1.geturlLists().get(index);
                            new UploadPicsTasK1().execute(url1);
                        } else
                        {
                            AddFood();
                        }


                    } else
                    {
                        getlDialog().dismiss();
                    }

                } else
                {
                    getlDialog().dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            getlDialog().show();
        }
    }

    /**
     * Uploads only the local banner files queued in uploadurlList, one task per file. When all are
     * done it rebuilds the banner order and starts the description chain.
     */
    public class UploadPicsTasK extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return BaseConstant.updatePic(params[0]);
        }

        @Override
        protected void onPostExecute(String result) throws JsonParseException
        {
            if (JsonUtils.getJsonElement(result) == null)
            {        //失败
                getlDialog().dismiss();
            } else
            {

                Type type = new TypeToken<ImageInfo>()
                {
                }.getType();
                ImageInfo info = (ImageInfo) CommonUtils.fromJson(result, type, "yyyy-MM-dd HH:mm:ss");
                if (info != null)
                {
                    if (200 == info.getStatus())
                    {
                        String url = info.getRes_url();
                        // Stored in reply order, which matches uploadurlList order because each
                        // task starts only after the previous one succeeds.
                        uploadPicsList.add(url);

                        //上传下一张
                        index++;
                        if (index < uploadurlList.size())
                        {
                            String url1 = uploadurlList.get(index);
                            new UploadPicsTasK().execute(url1);
                        } else
                        {
                            // Rebuilds the banners in their on-screen order: remote entries are
                            // kept, and each local entry takes the next uploaded URL. For example,
                            // urlList [A(http), b(local), c(local)] with uploads [U1, U2] gives
                            // [A, U1, U2], logo A and pics "A,U1,U2".
                            ArrayList<String> picslist = new ArrayList<>();

                            int j = 0;
                            for (int i = 0; i < urlList.size(); i++)
                            {

                                if (urlList.get(i).substring(0, 4).equals("http"))
                                {
                                    picslist.add(urlList.get(i));
                                } else
                                {

                                    picslist.add(uploadPicsList.get(j));
                                    j++;
                                }
                            }


                            for (int ii = 0; ii < picslist.size(); ii++)
                            {
                                if (ii == 0)
                                {
                                    logo = picslist.get(0);
                                    pics = picslist.get(0);
                                } else
                                {
                                    pics = pics + "," + picslist.get(ii);
                                }
                            }

                            // Resets the shared counter and pics1 before the description chain
                            // starts, because index still holds the banner count here.
                            pics1 = "";
                            index = 0;
                            String url1 = adapter1.geturlLists().get(0);
                            new UploadPicsTasK1().execute(url1);

                        }

                    } else
                    {
                        getlDialog().dismiss();
                    }

                } else
                {
                    getlDialog().dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            getlDialog().show();
        }
    }
}
