/*
 * Runs the postcode screen against StubServer on its fixed port with the shared data file. Each
 * test types a keyword, clicks search, then waits in BackThreads.finish for the network thread and
 * its main-thread posts, so results are on screen before any assertion. Rows are read by asking
 * each list's adapter for a fresh view.
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostcodeTest {
    private HttpServer server;
    private Postcode postcode;

    @Before
    public void start() throws Exception {
        // The data path is relative, so the tests must run from the project's root. The server is
        // started before the screen is built.
        server = StubServer.start(StubServer.PORT, Paths.get("stubs/stubserver/data.tsv"));
        postcode = Robolectric.buildActivity(Postcode.class).setup().get();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the fixed port for the next test's server.
        server.stop(0);
    }

    private void search(String keyword) throws Exception {
        ((EditText) postcode.findViewById(R.id.etxt_zipcode)).setText(keyword);
        postcode.findViewById(R.id.btn_zipcode_search).performClick();
        BackThreads.finish();
    }

    private View row(int listId, int position) {
        ListView list = postcode.findViewById(listId);
        // A null convertView makes the adapter inflate a new row from its current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheMatchingRows() throws Exception {
        // The backup URL points at a path the server has no handler for, so the two rows must come
        // from the first service.
        postcode.urlPostBackup = "http://localhost:" + StubServer.PORT + "/gone?dong=";
        search("역삼");
        ListView list = postcode.findViewById(R.id.data_list_search);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("06236", text(row(R.id.data_list_search, 0), R.id.list_post_zipcode));
        assertEquals("서울특별시 강남구 역삼동", text(row(R.id.data_list_search, 0), R.id.list_post_address));
    }

    @Test
    public void noMatchShowsTheNoRecordMessage() throws Exception {
        // The test expects no row to hold this keyword, so the list comes back empty and the
        // message layout shows.
        search("없는동");
        assertEquals(View.VISIBLE, postcode.findViewById(R.id.layout_list_message).getVisibility());
        assertEquals(postcode.getString(R.string.postcode_no_recode),
                text(postcode.getWindow().getDecorView(), R.id.postcode_txt_message));
    }

    @Test
    public void blankKeywordOnlyShowsAToast() throws Exception {
        // A keyword that is blank after trimming is refused with a toast, and the screen stays on
        // its initial layout.
        search("   ");
        assertEquals("동 이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, postcode.findViewById(R.id.layout_list_init).getVisibility());
    }

    @Test
    public void backupServiceAnswersWhenTheFirstGivesNothing() throws Exception {
        // With the first service sent to a path that has no handler, only the backup can supply
        // this row. StubServer URL-encodes the address there, so the plain text expected below
        // shows the screen decodes it.
        postcode.urlPost = "http://localhost:" + StubServer.PORT + "/gone?dong=";
        search("해운대");
        ListView list = postcode.findViewById(R.id.data_list_search);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("부산광역시 해운대구 우동", text(row(R.id.data_list_search, 0), R.id.list_post_address));
    }

    @Test
    public void tappedResultIsStarredStoredListedAndRemovedFromFavorites() throws Exception {
        search("역삼");
        // Tapping a search result marks it as a favorite. The second 역삼 row carries zip 06133, as
        // the favorites list confirms below.
        shadowOf((ListView) postcode.findViewById(R.id.data_list_search)).performItemClick(1);
        View starred = row(R.id.data_list_search, 1).findViewById(R.id.list_post_favorites);
        assertEquals(R.drawable.favorites_on, shadowOf(((ImageView) starred).getDrawable()).getCreatedFromResId());

        postcode.findViewById(R.id.btn_mode_favorite).performClick();
        ListView favorites = postcode.findViewById(R.id.data_list_favorite);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("06133", text(row(R.id.data_list_favorite, 0), R.id.list_post_zipcode));

        // Tapping a favorite removes it from the shown list at once. Reopening favorites mode then
        // finds none and shows the message.
        shadowOf(favorites).performItemClick(0);
        assertEquals(0, favorites.getAdapter().getCount());
        postcode.findViewById(R.id.btn_mode_favorite).performClick();
        assertEquals(postcode.getString(R.string.postcode_no_favorites),
                text(postcode.getWindow().getDecorView(), R.id.postcode_txt_message));
    }

    @Test
    public void weatherShowsThePostcodeLayout() {
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        assertEquals(View.VISIBLE, weather.findViewById(R.id.etxt_zipcode).getVisibility());
    }

    @Test
    public void engToggleShowsAndHidesTheEnglishLineInBothLists() throws Exception {
        search("세종");
        // The tapped 세종 row becomes a favorite, so both lists hold it when the English toggle is
        // tested.
        shadowOf((ListView) postcode.findViewById(R.id.data_list_search)).performItemClick(0);
        postcode.findViewById(R.id.btn_mode_favorite).performClick();
        assertEquals(View.GONE, row(R.id.data_list_search, 0).findViewById(R.id.list_post_address_eng).getVisibility());

        // The toggle's work is awaited like a search, and the English line must then show in both
        // lists.
        postcode.findViewById(R.id.btn_address_eng).performClick();
        BackThreads.finish();
        for (int list : new int[] {R.id.data_list_search, R.id.data_list_favorite}) {
            View english = row(list, 0).findViewById(R.id.list_post_address_eng);
            assertEquals(View.VISIBLE, english.getVisibility());
            assertEquals("Sejong-ro, Jongno-gu, Seoul", ((TextView) english).getText().toString());
        }

        postcode.findViewById(R.id.btn_address_eng).performClick();
        BackThreads.finish();
        assertEquals(View.GONE, row(R.id.data_list_favorite, 0).findViewById(R.id.list_post_address_eng).getVisibility());
    }
}
