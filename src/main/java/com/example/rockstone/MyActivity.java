/*
 * Builds the user's profile page as a support fragment: it reads the user id and phone number from
 * preferences, wires taps on each section to other screens, and fills counters and the head image.
 * In onActivityCreated, precisionBar shows a blocking dialog, initView binds views, initviewdata
 * fills two fields synchronously, and getData fetches the counters on a worker thread. The worker
 * hands its text through getdataHandler to setData, and each message dismisses the dialog. The
 * head image is cached under ALBUM_PATH and downloaded only when that file is absent. Results from
 * started screens come back by request code (201, 203, 205) to onActivityResult.
 */
package com.example.rockstone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class MyActivity extends Fragment {
    /**
     * Folder where head images are cached by file name; saveFile writes here and readuserheadimg
     * and onActivityResult read from here.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/down_yuantou/";
    private MyWebServiceHelper myhelper = new MyWebServiceHelper();
    private ImageView setupImg = null;
    private SharedPreferences settings;
    /**
     * The "0" default never reaches a request, since onActivityCreated overwrites it with the
     * stored value or "".
     */
    private String cuserid = "0";
    private String phonenum = "";
    View rootView;
    private ImageView refreshPage;
    public Map<String, Object> map = new HashMap<String, Object>();
    private TextView browsejobText, tvapplycountText, tvcontactcount, tvinterviewcountText, tvmessagecountText,
            tventrycountText, usernameText, tv_browsecount, tv_recommed, completePercentageText,  tvmysubcribe;
    private LinearLayout ll_plurality, collectionBtn;
    private RelativeLayout broadcastRel, perfectInfoRel, interviewRel, entryRel, browsejobRel, bcrelationRel, rl_entry_notice, rl_contectedjob, rl_yesterday_count;

    private ImageView userhead_im, laosaomapiv, missediv;

    private String userheadname;
    /**
     * Captured in onCreateView so onActivityCreated and the click handlers can build intents and
     * read preferences through it.
     */
    private Activity myact;
    /**
     * Created and shown by precisionBar; the handler dismisses it, so it must exist before
     * getData's first message arrives.
     */
    private Dialog bar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myact = getActivity();
        // Kept in rootView because initView looks up every child view through it.
        rootView = inflater.inflate(R.layout.my_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = myact.getSharedPreferences("hunttingjobinfo", Activity.MODE_PRIVATE);
        // An empty string is stored when no user id was saved, and that empty id is passed to
        // every helper call below.
        cuserid = settings.getString("cuserid", "");
        // 在这里是本机手机号
        phonenum = settings.getString("cmobilenum", "");
        // The dialog goes up before any loading so it covers the synchronous helper calls in
        // initView and initviewdata too.
        precisionBar();
        initView();
        // 初始化布局文件应用到视图
        initviewdata();// 初始化view 的值。
        // Runs last because the handler's setData writes to views that initView has just bound.
        getData();
    }

    /**
     * 通知宿主Activity处理按钮点击
     */
    public void onPubClick() {
        // Only a host activity that implements the interface is notified; any other host ignores
        // the call.
        if (getActivity() instanceof FOneBtnClickListener) {
            ((FOneBtnClickListener) getActivity()).onFOneBtnClick();
        }
    }

    public interface FOneBtnClickListener {
        public void onFOneBtnClick();
    }


    /**
     * 初始化界面
     */
    private void initView() {
        refreshPage = rootView.findViewById(R.id.refreshPage);// 刷新按钮
        // Reloads the percentage, the recommend count and the counters; the toast shows at once,
        // before the background fetch has finished.
        refreshPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initviewdata();// 初始化view 的值。
                getData();
                SimpleToast simpleToast = new SimpleToast(getActivity(), "刷新成功");
                simpleToast.setGravity(Gravity.CENTER, 0, 0);
                simpleToast.show();
            }
        });

        browsejobText = rootView.findViewById(R.id.tvcheckcount);
        tvapplycountText = rootView.findViewById(R.id.tvapplycount);
        tvcontactcount = rootView.findViewById(R.id.tvcontactcount);

        tvinterviewcountText = rootView.findViewById(R.id.tvinterviewcount);
        rl_contectedjob = rootView.findViewById(R.id.rl_contectedjob);
        rl_contectedjob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myact, ContactActionListActivity.class);
                startActivity(intent);
            }
        });
        tvmessagecountText = rootView.findViewById(R.id.tvmessagecount);
        tventrycountText = rootView.findViewById(R.id.tventrycount);

        userhead_im = rootView.findViewById(R.id.userhead_img);
        usernameText = rootView.findViewById(R.id.usernameText);
        tv_browsecount = rootView.findViewById(R.id.tv_browsecount);
        tv_recommed = rootView.findViewById(R.id.tv_recommed);
        completePercentageText = rootView.findViewById(R.id.tvpercentcount);
        setupImg = rootView.findViewById(R.id.setupImg);
        setupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent stintent = new Intent(myact, SetupAct.class);
                // Request 201: onActivityResult calls onPubClick only when this screen returns
                // result code 202.
                startActivityForResult(stintent, 201);
            }
        });

        /**
         * 我的订阅
         */
        tvmysubcribe = getView().findViewById(R.id.tvmysubcribe);
        tvmysubcribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(),"mysubcribe_id","我的订阅",1);
                Intent mysubcribeInt = new Intent(myact,MySubcribes.class);
                mysubcribeInt.putExtra("cuserid",cuserid);
                startActivity(mysubcribeInt);
            }
        });

        /**
         * 我的收藏
         */
        collectionBtn = rootView.findViewById(R.id.collectionBtn);
        collectionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(),"mycollection_id","我的收藏",1);
                Intent intent = new Intent(getActivity(), CollectionJobActivity.class);
                intent.putExtra("userid", cuserid);
                intent.putExtra("longitude", String.valueOf(MainActivity.mylongitude));
                intent.putExtra("latitude", String.valueOf(MainActivity.mylatitude));
                startActivity(intent);
            }
        });
        /**
         * 兼职
         */
        ll_plurality = rootView.findViewById(R.id.ll_plurality);
        ll_plurality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If building the JSON or starting the screen throws, the exception is swallowed
                // and nothing opens.
                try {
                    StatService.onEvent(getActivity(),"jianzi_id","兼职",1);
                    // The work list is started as a part-time search: the place name, property and
                    // coordinates travel as one JSON string under "searchJson".
                    JSONObject jsobject = new JSONObject();
                    jsobject.put("address", MainActivity.myAddress);
                    jsobject.put("jproperty", "兼职");
                    jsobject.put("longitude", String.valueOf(MainActivity.mylongitude));
                    jsobject.put("latitude", String.valueOf(MainActivity.mylatitude));
                    Intent intent = new Intent(getActivity(), WorkListActivity.class);
                    intent.putExtra("searchJson", jsobject.toString());
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        /**
         * 通知
         */
        broadcastRel = rootView.findViewById(R.id.broadcastRel);
        broadcastRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "notice_id", "通知", 1);
                Intent intent = new Intent(getActivity(), InterviewAct.class);
                startActivity(intent);
            }
        });

        /**
         * 完善信息
         */

        perfectInfoRel = rootView.findViewById(R.id.perfectInfoRel);
        // Tapping the section, the head image or the name all open the same editor through one
        // shared listener.
        perfectInfoRel.setOnClickListener(perfectListener);
        userhead_im.setOnClickListener(perfectListener);

        usernameText.setOnClickListener(perfectListener);

        /**
         * 浏览过的职位
         */
        browsejobRel = rootView.findViewById(R.id.browsejobRel);
        browsejobRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BrowsejobActivity.class);
                intent.putExtra("userid", cuserid);
                intent.putExtra("longitude", String.valueOf(MainActivity.mylongitude));
                intent.putExtra("latitude", String.valueOf(MainActivity.mylatitude));
                // Request 203: on return, onActivityResult re-reads the browsed count into
                // browsejobText.
                startActivityForResult(intent, 203);
            }
        });
        /**
         * 简历应用 bcrelationRel
         */
        bcrelationRel = rootView.findViewById(R.id.bcrelationRel);
        bcrelationRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ApplyJobListActivity.class);
                intent.putExtra("userid", cuserid);
                intent.putExtra("longitude", String.valueOf(MainActivity.mylongitude));
                intent.putExtra("latitude", String.valueOf(MainActivity.mylatitude));
                startActivityForResult(intent, 204);

            }
        });
        /**
         * 面试通知
         */
        interviewRel = rootView.findViewById(R.id.interviewRel);
        interviewRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InterviewAct.class);
                startActivity(intent);
            }
        });
        /**
         * 入职通知
         */
        entryRel = rootView.findViewById(R.id.entryRel);
        entryRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EntryAct.class);
                startActivity(intent);
            }
        });
        /**
         * 在职通知
         */
        rl_entry_notice = rootView.findViewById(R.id.rl_entry_notice);
        rl_entry_notice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EntryNoticeAct.class);
                startActivity(intent);
            }
        });
        /**
         * 昨日统计
         */
        rl_yesterday_count = rootView.findViewById(R.id.rl_yesterday_count);
        rl_yesterday_count.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "yesterday_id", "昨日统计", 1);
                Intent intent = new Intent(getActivity(), YesterdayCountActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 牢骚地图
         */
        laosaomapiv = rootView.findViewById(R.id.laosaomapiv);
        laosaomapiv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(), "laosao_id", "牢骚地图", 1);
                // This entry and the one below only log the event and show a toast; no screen is
                // opened.
                Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();

            }
        });
        /**
         * 错过的
         */
        missediv = rootView.findViewById(R.id.missediv);
        missediv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(getActivity(),"miss_id","错过的",1);
                Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_LONG).show();

            }
        });

        // Runs after usernameText and userhead_im are bound, since it writes the name and picture
        // into them.
        readuserheadimg();//设置用户头像

    }

    /**
     * 完善信息
     */
    private OnClickListener perfectListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), PerfectinfoAct.class);
            intent.putExtra("userid", cuserid);
            // Request 205: on return, onActivityResult refreshes the completion percentage and, if
            // a new head file name comes back, the picture.
            startActivityForResult(intent, 205);
        }
    };

    /**
     * 给initview中的控件设置值
     */
    public void setData(String objstr) {
        // Null or empty input leaves every counter unchanged.
        if (objstr != null && !objstr.equals("")) {
            try {
                // getString throws when a key is absent, so views set before the missing key show
                // new values while later ones keep old text.
                JSONObject jsonObject = new JSONObject(objstr);
                /**
                 * 面试
                 */
                tvinterviewcountText.setText(jsonObject
                        .getString("interviewCount"));

                tvmessagecountText.setText(jsonObject
                        .getString("recruitmentnoticeCount"));//通知

                tventrycountText.setText(jsonObject.getString("entryCount"));//入职
                browsejobText.setText(jsonObject
                        .getString("browseCountSum"));
                tvapplycountText.setText(jsonObject
                        .getString("applyCount"));//申请

                // The raw value is wrapped in text; for example browseCount "3" shows as
                // "今日被浏览:3次".
                tv_browsecount.setText("今日被浏览:" + jsonObject.getString("browseCount") + "次");
                tvcontactcount.setText(jsonObject
                        .getString("contactCount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initviewdata() {
        // Runs on the calling thread, so the helper call finishes before the text is set.
        String infocompletePer = myhelper.cuserInfoPercentage(cuserid);
        // A null or "0" percentage shows an empty field rather than a zero.
        completePercentageText.setText(infocompletePer == null || infocompletePer.equals("0") ? "" : infocompletePer);
        tv_recommed.setText("被作为推荐人:" + myhelper.countRecommend(phonenum) + "次");
    }

    /**
     * Loads the name first, then the picture, either from the cached file or by downloading it
     * once.
     */
    private void readuserheadimg() {// 读取用户头像
        getheadimagename();// 获取头像图片名称
        // The literal text "null" is treated the same as no name.
        if (userheadname != null && !userheadname.equals("") && !userheadname.equals("null")) {
            File sdcardheadimg = new File(ALBUM_PATH + userheadname);
            if (!sdcardheadimg.exists()) {
                // The download returns JSON whose "dowmhdbuffer" field holds the image as Base64
                // text.
                String headimgstr = myhelper.downLoadHeadImg(userheadname);
                try {

                    JSONObject headmgjs = new JSONObject(headimgstr);
                    String headmgbuf = headmgjs.getString("dowmhdbuffer");
                    try {
                        byte[] buffer = Base64.decode(headmgbuf);
                        // decodeByteArray returns null for bytes it cannot read; compress inside
                        // saveFile then throws, which lands in the catch below.
                        Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        saveFile(bm, userheadname);//把用户图片信息保存在本地
                    } catch (Exception e) {
                        e.printStackTrace();
                        // saveFile creates the file before compressing, so a failed write can
                        // leave a partial file; deleting it keeps the exists check below from
                        // loading it.
                        sdcardheadimg.delete();
                    }

                } catch (Exception e1) {

                    // A missing or unreadable download leaves the file absent, so the image view
                    // keeps its layout default.
                    e1.printStackTrace();
                }
            }
            //===============如果卡上存在图片
            if (sdcardheadimg.exists()) {
                try {
                    Bitmap sdcardbm = BitmapFactory.decodeFile(ALBUM_PATH + userheadname);
                    userhead_im.setImageDrawable(new BitmapDrawable(sdcardbm));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Sets userheadname and the shown name only when the user info is non-empty JSON text;
     * otherwise userheadname keeps its previous value.
     */
    private void getheadimagename() {
        try {
            String userinfostr = myhelper.getCuserinfoById(cuserid);
            if (userinfostr != null && !userinfostr.equals("") && !userinfostr.equals("null")) {
                JSONObject userinfojs = new JSONObject(userinfostr);
                userheadname = userinfojs.getString("userheadimg");
                usernameText.setText(userinfojs.getString("cname"));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            // mkdir creates only the last folder level, relying on the storage root already
            // existing.
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        // The file is created or truncated here, before any bitmap data is written.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // Re-encodes as JPEG at quality 80 whatever format was downloaded, under the original
            // file name.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws; the
            // exception still reaches the caller.
            bos.close();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start this repeats the initviewdata call already made in onActivityCreated, so
        // both helper calls run twice.
        initviewdata();
        Log.w("Baidu Mobstat", "MyActivity.OnResume()");
        // Paired with onPageEnd in onPause under the same page name so the page time is recorded.
        StatService.onPageStart(getActivity(),"我的");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("nnnnnnnnnnnnnnnnnnnnnnnnnnnnn");
        // Both codes must match: 201 is the settings request and 202 the result that triggers the
        // host callback.
        if (requestCode == 201
                && resultCode == 202) {
            onPubClick();
        }
        if (requestCode == 203) {
            browsejobText.setText(String.valueOf(myhelper.countBrowsejobByUserId(cuserid)));
        }

        if (requestCode == 205) {// 我的个人信息
            String infocompletePer = myhelper.cuserInfoPercentage(cuserid);
            // Same null-or-"0" rule as initviewdata.
            completePercentageText.setText(infocompletePer == null || infocompletePer.equals("0") ? "" : infocompletePer);
            if (data != null) {
                String userheadpath = data.getStringExtra("userheadpath");
                if (userheadpath != null && !userheadpath.equals("")) {
                    // The returned extra is a file name inside ALBUM_PATH, not a full path.
                    Bitmap headbm = BitmapFactory.decodeFile(ALBUM_PATH + userheadpath);
                    userhead_im.setImageDrawable(new BitmapDrawable(headbm));
                }
            }
        }
    }

    /**
     * Runs on the looper of the thread that built the fragment. what 1 carries the server text
     * under "resultstr". While the fragment is added, every case, including unknown ones, dismisses
     * the dialog.
     */
    private Handler getdataHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A fragment that has left its activity has no window for the dialog or the counts.
            if (!isAdded()) {
                return false;
            }
            // Case 1 fills the counters before dismissing; cases 0 and default dismiss only.
            switch (msg.what) {
                case 0:
                    bar.dismiss();
                    break;
                case 1:
                    setData(msg.getData().getString("resultstr"));
                    bar.dismiss();
                    break;
                default:
                    bar.dismiss();
                    break;
            }
            return false;
        }
    });

    public void precisionBar() {
        bar = new Dialog(getActivity(),R.style.ask_mess_dialog_style);
        // The no-title feature must be requested before setContentView, or the dialog raises an
        // error.
        bar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bar.setContentView(R.layout.precisionbar_dialog);
        // Only outside touches are blocked; the back key is not disabled here.
        bar.setCanceledOnTouchOutside(false);
        bar.show();
    }

    private void getData() {
        // The fetch runs off the main thread and posts its outcome to getdataHandler, whose looper
        // is the one the fragment was built on.
        new Thread() {
            public void run() {
                Message message = new Message();
                String resultstr = myhelper.getResumestateByCuserid(cuserid);
                Bundle bundle = new Bundle();
                bundle.putString("resultstr", resultstr);
                // An empty, null or "0" reply is a failure; the thread then waits 15 × 300 ms =
                // 4.5 s before sending what 0, so the dialog stays up that long.
                if (resultstr == null || resultstr.equals("")|| resultstr.equals("0")) {
                    for (int i = 0; i < 15; i++) {
                        SystemClock.sleep(300);
                    }
                    message.what = 0;
                } else {
                    message.what = 1;
                    // Only the success message carries the bundle; the failure message has no
                    // data.
                    message.setData(bundle);
                }
                getdataHandler.sendMessage(message);
            }
        }.start();
    }
    @Override
    public void onPause() {
        Log.w("Baidu Mobstat", "MyActivity.onPause()");
        super.onPause();
        // Ends the page timing started in onResume for the same page name.
        StatService.onPageEnd(getActivity(),"我的");
    }
}
