/*
 * Checks how UtilTools turns the server's JSON into beans. A JSONArray becomes a list of
 * NNewsBean: string ids are parsed to Integer, unknown keys are ignored and a JSON null leaves the
 * field null. A JSONObject becomes a LoveGuestBean whose newsid key fills the field read through
 * getNewsId.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.LoveGuestBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.own.tools.UtilTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** BaseBean fills the beans from the server's JSON as the lists read them. */
@RunWith(AppTestRunner.class)
public class BeanTest {

    @Test
    public void listItemsBecomeBeansWithTheirTypes() throws Exception {
        // The first item mixes a string id, an int count, an unknown key and a {$}-joined picture
        // list; the second has a numeric id and a null count.
        JSONArray list = new JSONArray("[{\"id\":\"12\",\"newstitle\":\"地铁开通\",\"commentnum\":7,"
                + "\"newslisttype\":2,\"listpicurl\":\"a.png{$}b.png\",\"unknown\":1},{\"id\":13,\"commentnum\":null}]");
        List<BaseBean> beans = UtilTools.getListFromJSONArray(list, new NNewsBean(), NNewsBean.class);
        assertEquals(2, beans.size());
        NNewsBean first = (NNewsBean) beans.get(0);
        assertEquals(Integer.valueOf(12), first.getId());
        assertEquals("地铁开通", first.getNewstitle());
        assertEquals(Integer.valueOf(7), first.getCommentnum());
        // newslisttype is compared through toString, so the check holds whatever numeric type the
        // field has.
        assertEquals("2", first.getNewslisttype().toString());
        // getListUrls splits the {$}-separated value into its two picture names.
        assertEquals(2, UtilTools.getListUrls(first.getListpicurl()).size());
        assertNull(((NNewsBean) beans.get(1)).getCommentnum());
    }

    @Test
    public void keysMatchFieldsWhoseAccessorsAreNamedOtherwise() throws Exception {
        LoveGuestBean guest = UtilTools.getBeanFromJSONObject(
                new JSONObject("{\"name\":\"小王\",\"newsid\":\"5\",\"age\":\"26\"}"), LoveGuestBean.class);
        assertEquals("小王", guest.getName());
        // The JSON key newsid fills the field even though its getter is named getNewsId; the value
        // is compared as text, whatever its type.
        assertEquals("5", String.valueOf(guest.getNewsId()));
    }
}
