/*
 * Runs a prize quiz through the UI. A logged-in tester taps the 城市知识问答 entry on the community
 * screen, and KBQuestionActivity loads five questions into a ViewPager. answer() taps one option
 * per page and waits for the result panel; the tests then check the score texts, the tester's
 * points on the server and in BaseApplication, and the ids and letters sent to AddQAService. Other
 * tests rebuild the activity as on a screen turn, and host the multiple-choice and typed-answer
 * page fragments inside a loaded quiz. tearDown replaces the static login user, so later tests do
 * not start logged in.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.KQainfoBean;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.fragmentitem.FragmentMultipleQAContentItem;
import com.solsano.kbandroid.fragmentitem.FragmentQAContentItem;
import com.solsano.kbandroid.ui.KBFuliActivity;
import com.solsano.kbandroid.ui.KBQuanActivity;
import com.solsano.kbandroid.ui.KBQuestionActivity;
import com.solsano.own.tools.UtilTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** A quiz round from the community screen, scored by the server, its points credited. */
@RunWith(AppTestRunner.class)
public class QuizTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
        // The tester must be logged in before any screen opens. The stored record starts at 100
        // points with userid 1, the values the tests below check against.
        KBQuanTest.logIn(server);
    }

    @After
    public void tearDown() {
        // The login user is a static, so without this reset the login and its point balance would
        // carry into other tests.
        BaseApplication.setLoginUserBean(new LoginUserBean());
    }

    /** Opens the quiz of the 城市知识问答 entry, its questions loaded into the pager. */
    private KBQuestionActivity open() throws Exception {
        KBQuanActivity quan = KBQuanTest.openQuan();
        KBQuanTest.tapEntry(quan, "城市知识问答");
        // Tapping the entry only records the start intent; the quiz is built from it so it gets
        // the entry's extras.
        Intent next = shadowOf(quan).getNextStartedActivity();
        KBQuestionActivity quiz = Robolectric.buildActivity(KBQuestionActivity.class, next).setup().get();
        ViewPager pager = quiz.findViewById(R.id.pager);
        // The adapter is set only once the questions have arrived, so after this wait the pages
        // exist.
        AppHarness.idleUntil(() -> pager.getAdapter() != null);
        return quiz;
    }

    /** Shows a question page in the quiz, the host its code casts to (the quiz itself makes single-choice pages only). */
    private View host(KBQuestionActivity quiz, Fragment page) {
        quiz.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // executePendingTransactions runs the add at once, so the fragment's view exists when it
        // is returned.
        quiz.getSupportFragmentManager().executePendingTransactions();
        return page.getView();
    }

    /** The store's question at index, made into the app's bean as its request code does. */
    private KQainfoBean question(int index) throws Exception {
        // Reads the raw record from the server's qainfo array. Index 4 has id 704, the fifth id
        // the quiz sends in qaids.
        return UtilTools.getBeanFromJSONObject(server.data().getJSONArray("qainfo").getJSONObject(index), KQainfoBean.class);
    }

    /** Opens the quiz of the 城市知识问答 entry and answers its questions with these options. */
    private KBQuestionActivity answer(int... options) throws Exception {
        KBQuestionActivity quiz = open();
        ViewPager pager = quiz.findViewById(R.id.pager);
        // Five pages, the length of a round; the header counts n/5 against it.
        assertEquals(5, pager.getAdapter().getCount());
        TextView title = quiz.findViewById(R.id.tvCenterTitle);
        for (int i = 0; i < options.length; i++) {
            final int page = i;
            // Each answer moves the pager on, so every page waits until it is current before its
            // title is checked.
            AppHarness.idleUntil(() -> pager.getCurrentItem() == page);
            assertEquals("有奖问答(" + (i + 1) + "/5)", title.getText().toString());
            // instantiateItem hands back the fragment the adapter already holds for that position,
            // so its view is the one shown.
            Fragment question = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
            ListView choices = question.getView().findViewById(R.id.lvOptions);
            // Builds a fresh row for the option index; options are 0-based, so index 1 is the row
            // labelled B.
            View row = choices.getAdapter().getView(options[i], null, choices);
            if (i == 0) {
                assertEquals("本市的地铁四号线全线开通试运营是在哪一年？",
                        ((TextView) question.getView().findViewById(R.id.qtContent)).getText().toString());
                assertEquals("B: 2015年", ((TextView) row.findViewById(R.id.tvOption)).getText().toString());
            }
            // Position and id are both the option index, which the page's click handler uses to
            // pick the answer.
            choices.performItemClick(row, options[i], options[i]);
        }
        // The result panel only becomes visible after the last page has been answered.
        AppHarness.idleUntil(() -> quiz.findViewById(R.id.rlresult).getVisibility() == View.VISIBLE);
        return quiz;
    }

    @Test
    public void allRightEarnsTheRoundsPoints() throws Exception {
        // The options 1,0,0,1,0 are the letters B,A,A,B,A, each the right answer, as the answer
        // string sent below confirms.
        KBQuestionActivity quiz = answer(1, 0, 0, 1, 0);
        assertEquals("本轮共答对5道题", ((TextView) quiz.findViewById(R.id.tvTotalQa)).getText().toString());
        assertEquals("恭喜您获得了", ((TextView) quiz.findViewById(R.id.tvHint)).getText().toString());
        assertEquals("50个快报豆", ((TextView) quiz.findViewById(R.id.tvTotalPoint)).getText().toString());
        JSONObject user = KBQuanTest.tester(server);
        // The server credits the round's 50 to the stored record, taking it from 100 to 150. This
        // happens asynchronously, so the test polls; the toast and the app's bean follow.
        AppHarness.idleUntil(() -> user.optInt("point") == 150);
        AppHarness.idleUntil(() -> "+50积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(150, BaseApplication.getLoginUserBean().getPoint().intValue());
        JSONObject sent = server.lastParams("AddQAService");
        // Ids are joined with {$} and letters with {$$}, both in page order.
        assertEquals("700{$}701{$}702{$}703{$}704", sent.getString("qaids"));
        assertEquals("B{$$}A{$$}A{$$}B{$$}A", sent.getString("answer"));

        quiz.findViewById(R.id.btnViewHuodong).performClick();
        assertEquals(KBFuliActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneWrongAnswerEarnsNothing() throws Exception {
        // Only the third option changes, from A to C (index 2): four of five are right, and the
        // round earns 0.
        KBQuestionActivity quiz = answer(1, 0, 2, 1, 0);
        assertEquals("本轮共答对4道题", ((TextView) quiz.findViewById(R.id.tvTotalQa)).getText().toString());
        assertEquals("很抱歉,你没有全部答对,此次答题获得", ((TextView) quiz.findViewById(R.id.tvHint)).getText().toString());
        AppHarness.idleUntil(() -> "+0积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, KBQuanTest.tester(server).getInt("point"));
        JSONArray rounds = server.data().getJSONArray("qarounds");
        // The round just played is the last one the server stored. It records 4 right and 0 points
        // for userid 1.
        JSONObject round = rounds.getJSONObject(rounds.length() - 1);
        assertEquals(4, round.getInt("num"));
        assertEquals(0, round.getInt("point"));
        assertEquals(1, round.getInt("userid"));
    }

    @Test
    public void aQuizTurnedWithTheScreenStillShowsItsQuestion() throws Exception {
        KBQuanActivity quan = KBQuanTest.openQuan();
        KBQuanTest.tapEntry(quan, "城市知识问答");
        ActivityController<KBQuestionActivity> turned = Robolectric
                .buildActivity(KBQuestionActivity.class, shadowOf(quan).getNextStartedActivity()).setup();
        AppHarness.idleUntil(() -> ((ViewPager) turned.get().findViewById(R.id.pager)).getAdapter() != null);
        // recreate destroys the activity and builds a new one, as a configuration change would.
        // The new instance must show its questions again.
        turned.recreate();
        // get() now returns the rebuilt activity, so the pager is looked up again instead of
        // reusing the old view.
        ViewPager pager = turned.get().findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getAdapter() != null);
        Fragment question = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        assertEquals("本市的地铁四号线全线开通试运营是在哪一年？",
                ((TextView) question.getView().findViewById(R.id.qtContent)).getText().toString());
    }

    @Test
    public void multipleChoicePageTicksOptionsAndMovesOn() throws Exception {
        KBQuestionActivity quiz = open();
        // The second stored question is hosted as page index 0 in its multiple-choice form.
        View page = host(quiz, new FragmentMultipleQAContentItem(0, question(1)));
        assertEquals("大雁塔位于本市哪个区？", ((TextView) page.findViewById(R.id.qtContent)).getText().toString());
        ListView choices = page.findViewById(R.id.lvOptions);
        assertEquals(4, choices.getAdapter().getCount());
        View row = choices.getAdapter().getView(1, null, choices);
        assertEquals("碑林区", ((TextView) row.findViewById(R.id.tvOption)).getText().toString());
        choices.performItemClick(row, 1, 1);
        assertTrue(((CheckBox) row.findViewById(R.id.cbOption)).isChecked());
        // A freshly built row for the same position is also ticked, so the tick is kept in the
        // adapter's data and not just on the clicked view.
        assertTrue(((CheckBox) choices.getAdapter().getView(1, null, choices).findViewById(R.id.cbOption)).isChecked());
        // Committing moves the quiz's own pager from 0 to 1 and the header to 2/5, so the hosted
        // page drives the activity.
        page.findViewById(R.id.qtCommit).performClick();
        assertEquals(1, ((ViewPager) quiz.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("有奖问答(2/5)", ((TextView) quiz.findViewById(R.id.tvCenterTitle)).getText().toString());
    }

    @Test
    public void typedAnswerIsKeptWithItsQuestion() throws Exception {
        KBQuestionActivity quiz = open();
        View page = host(quiz, new FragmentQAContentItem(0, question(4)));
        // An empty answer only raises a toast and leaves the page where it is.
        page.findViewById(R.id.qtCommit).performClick();
        assertEquals("请认真回答问题", ShadowToast.getTextOfLatestToast());
        ((TextView) page.findViewById(R.id.etAnswer)).setText(" 镐 ");
        page.findViewById(R.id.qtCommit).performClick();
        ViewPager pager = quiz.findViewById(R.id.pager);
        AppHarness.idleUntil(() -> pager.getCurrentItem() == 1);
        // The typed answer is stored on the server under question id 704 and userid 1; the pager
        // reaching 1 shows the commit went through.
        JSONObject kept = server.data().getJSONArray("qaanswers").getJSONObject(0);
        assertEquals(704, kept.getInt("id"));
        assertEquals("镐", kept.getString("answer"));
        assertEquals(1, kept.getInt("userid"));
    }
}
