/*
 * Searches postcodes and addresses by a neighbourhood keyword and keeps a list of favourite
 * addresses. A search button starts a BackThread, which queries the primary URL, falls back to the
 * backup URL, and reports the outcome to mHandler. mHandler runs on the UI thread, where it fills
 * the search list, picks which panel viewSet shows and re-enables the inputs that lockUI(false)
 * disabled. Favourites live in PostCodeDB, which is reopened in onResume and closed in onPause.
 * The favourites list is rebuilt from the DB each time its mode is chosen. A single modeEnglish
 * flag is stamped on every displayed entity before its list adapter is notified.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.zentalor.bundlekit.proc.CustomListPost;
import kr.co.zentalor.bundlekit.proc.PostCodeDB;
import kr.co.zentalor.bundlekit.proc.PostCodeProc;
import kr.co.zentalor.bundlekit.vo.PostEntity;

/**
 * 우편번호 및 주소 찾기 프로그램 Postcode(Address) finder tool
 */
public class Postcode extends Activity {

    EditText edit = null;

    Button btnSearch = null;

    Button btnModeSearch = null, btnModeFavorite = null;

    ImageButton btnBack = null;

    /**
     * Both URLs are read from string resources in onCreate. The backup URL is tried only when the
     * primary returns null or no rows.
     */
    String urlPost = null, urlPostBackup = null;

    /**
     * Each adapter wraps one of the lists below, which are edited in place and then announced with
     * notifyDataSetChanged. Replacing a list object would detach it from its adapter.
     */
    CustomListPost adapter = null, adapterF = null;

    ListView listSearch = null, listFavorite = null;

    /**
     * Both lists are read and changed only on the UI thread, from the click listeners and
     * mHandler. BackThread passes its results inside the message instead of touching these lists.
     */
    ArrayList<PostEntity> items = null, itemsF = null;

    RelativeLayout layoutInit = null, layoutSearching = null, layoutMessage = null;

    PostCodeDB db = null;

    ImageButton btnEnglish = null;

    /**
     * The flag is copied into each entity when a list is filled, and mHandler reapplies it to the
     * entities already shown when it is toggled.
     */
    boolean modeEnglish = false;

    TextView msgTxt = null;

    /**
     * 화면 초기화 및 디비 객체 생성
     *
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.postcode);

        db = new PostCodeDB(this);

        edit = (EditText) findViewById(R.id.etxt_zipcode);
        btnSearch = (Button) findViewById(R.id.btn_zipcode_search);

        btnModeSearch = (Button) findViewById(R.id.btn_mode_search);
        btnModeFavorite = (Button) findViewById(R.id.btn_mode_favorite);

        btnBack = (ImageButton) findViewById(R.id.btn_back_post);

        btnEnglish = (ImageButton) findViewById(R.id.btn_address_eng);

        btnSearch.setOnClickListener(btnClick);
        btnModeSearch.setOnClickListener(btnClick);
        btnModeFavorite.setOnClickListener(btnClick);
        btnBack.setOnClickListener(btnClick);
        btnEnglish.setOnClickListener(btnClick);

        urlPost = getResources().getString(R.string.postcode_url);
        urlPostBackup = getResources().getString(R.string.postcode_url_backup);

        listSearch = (ListView) findViewById(R.id.data_list_search);

        listFavorite = (ListView) findViewById(R.id.data_list_favorite);

        items = new ArrayList<PostEntity>();
        adapter = new CustomListPost(this, R.layout.list_post, items);
        listSearch.setAdapter(adapter);
        listSearch.setOnItemClickListener(listClick);
        listSearch.setFastScrollEnabled(true);

        itemsF = new ArrayList<PostEntity>();
        adapterF = new CustomListPost(this, R.layout.list_post, itemsF);
        listFavorite.setAdapter(adapterF);
        listFavorite.setOnItemClickListener(listClick);
        listFavorite.setFastScrollEnabled(true);

        layoutInit = (RelativeLayout) findViewById(R.id.layout_list_init);
        layoutSearching = (RelativeLayout) findViewById(R.id.layout_list_searching);
        layoutMessage = (RelativeLayout) findViewById(R.id.layout_list_message);

        // This runs after all five views that viewSet touches have been found, which is required
        // because viewSet dereferences each of them.
        viewSet(R.id.layout_list_init);

        msgTxt = (TextView) findViewById(R.id.postcode_txt_message);

    }

    /**
     * 화면으로 돌아올 경우 DB가 닫혀 있으면 다시 연다.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!db.isOpen())
            db.open();

    }

    /**
     * 화면이 사라지거나 애플리케이션이 백그라운드로 들어갈 경우 디비를 닫는다.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Any exception from closing is swallowed, so pausing the screen never fails because
            // of the DB.
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {

        }

    }

    /**
     * 우선 변경될 View를 전부 Hidden 처리하고, ID값에 해당되는 View를 화면에 출력함
     *
     * @param id 보일 View의 ID
     */
    public void viewSet(int id) {

        // INVISIBLE rather than GONE keeps each hidden view's layout space. An id that matches
        // none of the five hides them all.
        listSearch.setVisibility((id == R.id.data_list_search) ? View.VISIBLE : View.INVISIBLE);
        listFavorite.setVisibility((id == R.id.data_list_favorite) ? View.VISIBLE : View.INVISIBLE);
        layoutSearching.setVisibility((id == R.id.layout_list_searching) ? View.VISIBLE : View.INVISIBLE);
        layoutInit.setVisibility((id == R.id.layout_list_init) ? View.VISIBLE : View.INVISIBLE);
        layoutMessage.setVisibility((id == R.id.layout_list_message) ? View.VISIBLE : View.INVISIBLE);

    }

    public void viewModeChange(boolean searchMode) {
        if (searchMode) {

            btnModeSearch.setBackgroundResource(R.drawable.btn_green);
            btnModeFavorite.setBackgroundResource(R.drawable.btn_gray);

            // An empty items list shows the start panel. After an empty search, switching back
            // therefore shows that panel rather than the "no records" message.
            if (items != null && items.size() == 0) {
                viewSet(R.id.layout_list_init);
            } else {
                viewSet(R.id.data_list_search);
            }

        } else {

            // The favourites are re-read from the DB on every switch. A null result is treated
            // like an empty one.
            PostEntity[] entity = db.select();

            int rowCount = 0;

            if (entity != null) {
                // 기존에 자료 삭제하고 가져오기
                itemsF.clear();

                for (int i = 0; i < entity.length; i++) {

                    entity[i].setViewAddressEng(modeEnglish);
                    entity[i].setFavorite(true);
                    itemsF.add(entity[i]);
                    rowCount++;
                }

                adapterF.notifyDataSetChanged();
            } else {
                // DB 접근 오류일 경우는 클리어
                itemsF.clear();
                adapterF.notifyDataSetChanged();
            }

            // rowCount equals entity.length. For example, three stored favourites show the
            // favourites list, while zero rows or a null select show the no-favourites message.
            if (rowCount > 0) {
                viewSet(R.id.data_list_favorite);
            } else {
                msgTxt.setText(R.string.postcode_no_favorites);
                viewSet(R.id.layout_list_message);
            }

            btnModeSearch.setBackgroundResource(R.drawable.btn_gray);
            btnModeFavorite.setBackgroundResource(R.drawable.btn_green);

        }
    }

    /**
     * 버튼 구현 부분이 Anonymous 형태로 선언되며, View.OnClickListener를 구현한다.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        public void onClick(View v) {

            if (v.getId() == R.id.btn_zipcode_search) {

                // The keyword is trimmed, so an input of only spaces counts as empty and shows the
                // toast without locking anything.
                String keyword = edit.getText().toString().trim();
                if (keyword.length() > 0) {

                    hiddenKeyboard();

                    // Disabling the mode buttons stops viewModeChange from replacing the searching
                    // panel before the thread reports. Back and the English button stay usable.
                    lockUI(false);

                    viewSet(R.id.layout_list_searching);

                    BackThread proc = new BackThread(keyword);

                    proc.start();

                    btnModeSearch.setBackgroundResource(R.drawable.btn_green);
                    btnModeFavorite.setBackgroundResource(R.drawable.btn_gray);

                } else {
                    Toast.makeText(Postcode.this, "동 이름을 입력해 주세요.", Toast.LENGTH_SHORT).show();

                    return;
                }

            } else if (v.getId() == R.id.btn_mode_search) {
                viewModeChange(true);
            }else if (v.getId() == R.id.btn_mode_favorite) {
                viewModeChange(false);
            } else if (v.getId() == R.id.btn_back_post) {
                finish();
            } else if (v.getId() == R.id.btn_address_eng) {

                if (modeEnglish) {
                    modeEnglish = false;
                    btnEnglish.setImageResource(R.drawable.post_eng_check_off);
                } else {
                    modeEnglish = true;
                    btnEnglish.setImageResource(R.drawable.post_eng_check_on);
                }

                // The toggle goes through the handler rather than updating the lists directly. The
                // handler reapplies the flag to both lists and leaves the inputs as they are.
                mHandler.sendEmptyMessage(VIEW_ENGLISH_ADDRESS);
            }

        }

    };

    /**
     * These are the message codes mHandler switches on. The 100 codes are search outcomes sent by
     * BackThread, and 200 is the English toggle.
     */
    private static final int SEARCH_SUCCESS = 100;

    private static final int SEARCH_SUCCESS_EMPTY = 101;

    private static final int SEARCH_ERROR = 102;

    private static final int VIEW_ENGLISH_ADDRESS = 200;

    /**
     * 쓰레드가 종료되었을때 메시지를 받으면 해당 메시지에 따라 처리 Activity에서 UI 접근 등을 위해 Handler를
     * 사용해야 한다.
     */
    Handler mHandler = new Handler() {
        // The Handler is built in a field initializer with no Looper argument, so it binds to the
        // thread that creates the Activity, and its messages run there.
        public void handleMessage(android.os.Message msg) {

            if (msg.what == SEARCH_SUCCESS) {

                // 기존에 자료 삭제하고 가져오기
                items.clear();

                // BackThread sends SEARCH_SUCCESS only with a non-null array of at least one
                // entity, so this loop always adds at least one row.
                PostEntity[] entity = (PostEntity[]) msg.obj;

                for (int i = 0; i < entity.length; i++) {
                    entity[i].setViewAddressEng(modeEnglish);
                    items.add(entity[i]);
                }

                adapter.notifyDataSetChanged();

                viewSet(R.id.data_list_search);

            } else if (msg.what == SEARCH_SUCCESS_EMPTY) {

                items.clear();

                adapter.notifyDataSetChanged();

                msgTxt.setText(R.string.postcode_no_recode);

                viewSet(R.id.layout_list_message);

            } else if (msg.what == SEARCH_ERROR) {

                // items is left untouched on error, so switching back to search mode still shows
                // the previous results.
                msgTxt.setText(R.string.postcode_search_error);

                viewSet(R.id.layout_list_message);

            }else if (msg.what == VIEW_ENGLISH_ADDRESS) {

                // The entities are updated in place, and each adapter is notified only if its list
                // has rows.
                if(!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        PostEntity temp = items.get(i);
                        temp.setViewAddressEng(modeEnglish);
                        items.set(i, temp);
                    }

                    adapter.notifyDataSetChanged();
                }

                if(!itemsF.isEmpty()) {
                    for (int i = 0; i < itemsF.size(); i++) {
                        PostEntity temp = itemsF.get(i);
                        temp.setViewAddressEng(modeEnglish);
                        itemsF.set(i, temp);
                    }

                    adapterF.notifyDataSetChanged();
                }

            }

            // Every search outcome reaches this line, so it is the only place that turns back on
            // the inputs a search disabled. A search thread that ends without sending a message
            // leaves them disabled. The English toggle may come mid-search, so it unlocks nothing.
            if (msg.what != VIEW_ENGLISH_ADDRESS)
                lockUI(true);

        }
    };

    /**
     * 리스트 항목 클릭 이벤트
     */
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // The lists are told apart by their view id, because both share this one listener.
            if (parent.getId() == R.id.data_list_favorite) {

                try {

                    PostEntity entity = itemsF.get(position);

                    entity.setFavorite(false);

                    // If the delete throws, the catch skips the removal, so the row stays in the
                    // list even though its favourite flag is already cleared.
                    db.delete(entity.getZipcode());

                    itemsF.remove(position);

                    adapterF.notifyDataSetChanged();

                } catch (Exception e) {}

            } else {

                // A tap on a search row flips its favourite state and mirrors that change into the
                // DB by zipcode. The flag is set before the DB call, and a DB exception is
                // ignored.
                PostEntity entity = items.get(position);

                // 즐겨 찾기 삽입 또는 삭제
                if (entity.isFavorite()) {

                    entity.setFavorite(false);

                    try {
                        db.delete(entity.getZipcode());
                    } catch (Exception e) {
                    }

                } else {
                    entity.setFavorite(true);

                    try {
                        db.insert(entity);
                    } catch (Exception e) {
                    }

                }

                adapter.notifyDataSetChanged();

            }

        }

    };

    /**
     * These constants alias the view ids that viewSet accepts.
     */
    private final int VIEW_SEARCH = R.id.data_list_search;

    private final int VIEW_FAVORITE = R.id.data_list_favorite;

    private final int VIEW_SEARCHING = R.id.layout_list_searching;

    private final int VIEW_MESSAGE = R.id.layout_list_message;

    private final int VIEW_INIT = R.id.layout_list_init;

    /**
     * 우편번호 및 주소 찾기 쓰레드
     */
    class BackThread extends Thread {

        /**
         * Each search builds its own PostCodeProc, so separate searches share no parser state.
         */
        PostCodeProc proc = null;

        String searchText = null;

        public BackThread(String searchText) {

            proc = new PostCodeProc();

            this.searchText = searchText;

        }

        public void run() {

            try {

                // An exception here goes straight to the catch, so the backup URL is not tried
                // when the primary throws.
                PostEntity[] entity = proc.parse(urlPost, searchText);

                // 결과가 없으면 백업 주소로 다시 조회
                if (entity == null || (entity != null && entity.length == 0)) {
                    entity = proc.parseBack(urlPostBackup, searchText);
                }

                if (entity != null && entity.length > 0) {

                    Log.d("DEV", "entity.length:" + entity.length);

                    // The message is obtained from mHandler, so it targets that handler.
                    // sendMessage then queues it for the UI thread, where the results are applied.
                    Message msg = mHandler.obtainMessage();
                    msg.what = SEARCH_SUCCESS;
                    msg.obj = entity;
                    mHandler.sendMessage(msg);

                } else {

                    Log.d("DEV", "entity Empty");
                    // 0건 파싱 처리
                    mHandler.sendEmptyMessage(SEARCH_SUCCESS_EMPTY);

                }

            } catch (Exception e) {

                // Every failure, whether from the network or from parsing, becomes this single
                // message. The handler then shows the error panel and unlocks the inputs.
                mHandler.sendEmptyMessage(SEARCH_ERROR);

            }

        }

    }

    /**
     * 가상 키보드 감추기
     */
    private void hiddenKeyboard() {

        // A failure to hide the keyboard is ignored so that the search still starts.
        try {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

        } catch (Exception e) {

        }

    }

    /**
     * UI 잠금 처리
     *
     * @param value
     */
    private void lockUI(boolean value) {

        // true re-enables and false disables the keyword field, the search button and the two mode
        // buttons.
        edit.setEnabled(value);
        btnSearch.setEnabled(value);

        btnModeSearch.setEnabled(value);
        btnModeFavorite.setEnabled(value);

    }

}
