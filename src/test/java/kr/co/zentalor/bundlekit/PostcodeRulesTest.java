/*
 * Checks PostCodeProc's cleaning of scraped rows and PostCodeDB's favorites table, with no network
 * involved.
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kr.co.zentalor.bundlekit.proc.PostCodeDB;
import kr.co.zentalor.bundlekit.proc.PostCodeProc;
import kr.co.zentalor.bundlekit.vo.PostEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostcodeRulesTest {

    @Test
    public void scrapedRowsAreCleanedAndRowsWithoutZipcodeOrAddressDropped() {
        PostCodeProc proc = new PostCodeProc();
        // Expected: the zip is trimmed; in the address the newline is dropped with no space, the
        // tab run becomes one space and the end is trimmed; a null English address is stored as an
        // empty string.
        PostEntity row = proc.parse(" 06236 ", "서울특별시\n강남구\t\t역삼동 ", null);
        assertEquals("06236", row.getZipcode());
        assertEquals("서울특별시강남구 역삼동", row.getAddress());
        assertEquals("", row.getAddressEng());
        // A blank zip code or a null address yields null instead of a row.
        assertNull(proc.parse("  ", "서울특별시", "Seoul"));
        assertNull(proc.parse("06236", null, "Seoul"));
    }

    @Test
    public void favoritesKeepOneRowPerZipcodeUntilDeleted() {
        PostCodeDB db = new PostCodeDB(RuntimeEnvironment.getApplication());
        // An empty table gives null from select, not an empty array.
        assertNull(db.select());
        PostEntity row = new PostCodeProc().parse("06236", "서울특별시 강남구 역삼동", "Yeoksam-dong");
        db.insert(row);
        db.insert(row);
        assertEquals(1, db.select().length);
        assertEquals("Yeoksam-dong", db.select()[0].getAddressEng());
        db.delete("06236");
        assertNull(db.select());
    }
}
