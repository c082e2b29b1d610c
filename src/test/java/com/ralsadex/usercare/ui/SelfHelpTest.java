/*
 * Exercises the self-help screens under Robolectric: the menu, the general skills list and its
 * paged detail, troubleshooting, the search screen, the search result page, and the page builder's
 * marker handling. setUp starts the local server and loads SkillResources, whose
 * generalSkillGroups and generalSkillIds arrays several tests index directly. Screens are built
 * through start, which also lays out the decor view, and tests poll with FaqTest.waitFor until
 * adapters or loaded contents appear. Search tests go through startSearch, which reads the search
 * activity's private sectionContents map by reflection and waits for one entry per group array.
 */
package com.ralsadex.usercare.ui;

import static com.ralsadex.usercare.ui.FaqTest.layOut;
import static com.ralsadex.usercare.ui.FaqTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.SearchResult;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.ui.activity.manuals.GeneralSkillsActivity;
import com.ralsadex.usercare.ui.activity.manuals.GeneralSkillsDetailActivity;
import com.ralsadex.usercare.ui.activity.manuals.GeneralSkillsSearchResultActivity;
import com.ralsadex.usercare.ui.activity.manuals.ManualPageBuilder;
import com.ralsadex.usercare.ui.activity.search.SearchActivity;
import com.ralsadex.usercare.ui.activity.troubleshoot.TroubleShootingActivity;
import com.ralsadex.usercare.ui.fragment.selfhelp.SelfHelpTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The self-help guides by touch: the menu, general skills, troubleshooting and the
 * search in the skills.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfHelpTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // the menu's icons come from the server
        UserCareServer.start();
        app = MyApplication.getInstance();
        // what the home screen loads at its start
        SkillResources.loadResources(app);
    }

    /**
     * Builds the activity from the intent and runs it through setup, then lays out its whole view
     * tree with FaqTest.layOut before returning it.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        layOut(activity.getWindow().getDecorView());
        return activity;
    }

    /** The text of the expanded group's content on a guide page. */
    private static String expandedText(View page) {
        // Inflates row 0 of the content list through its adapter, then takes the first child of
        // the first child of its content layout as the text view.
        ListView groups = (ListView) page.findViewById(R.id.contentListView);
        View row = groups.getAdapter().getView(0, null, groups);
        ViewGroup content = (ViewGroup) row.findViewById(R.id.layoutContent);
        // Assumes the content layout's first child is a ViewGroup whose own first child is a
        // TextView; any other layout fails these casts.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theMenuOpensTroubleshootingAndGeneralSkills() throws Exception {
        Intent intent = new Intent(app, FragmentContainerActivity.class).putExtra("className", SelfHelpTabFragment.class.getName());
        Activity menu = start(FragmentContainerActivity.class, intent);
        final ListView list = (ListView) menu.findViewById(R.id.listView);
        // The menu fills in later, so the wait requires an adapter with exactly three rows before
        // any row is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Troubleshooting", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtTitle)).getText());
        // Position 1 starts troubleshooting and position 2 general skills; each click is checked
        // against the application's next started activity.
        list.performItemClick(null, 1, 1);
        assertEquals(TroubleShootingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 2, 2);
        assertEquals(GeneralSkillsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The title of the first guide on the page the detail screen shows. */
    private static String shownGuide(GeneralSkillsDetailActivity detail) throws Exception {
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // Pager pages are found by the tag "DetailFragment:::" plus the current index, e.g.
        // "DetailFragment:::0" for the first page.
        Fragment page = detail.getFragmentManager().findFragmentByTag("DetailFragment:::" + pager.getCurrentItem());
        ListView groups = (ListView) page.getView().findViewById(R.id.contentListView);
        View row = groups.getAdapter().getView(0, null, groups);
        // The guide title is in the view with the support library's text id in row 0.
        return ((TextView) row.findViewById(android.support.v4.R.id.text)).getText().toString();
    }

    /** The search screen, once the contents of every section are loaded. */
    private static SearchActivity startSearch() throws Exception {
        final SearchActivity search = start(SearchActivity.class, new Intent(MyApplication.getInstance(), SearchActivity.class));
        // sectionContents is private, so it is read by reflection; the wait ends once it holds one
        // entry per element of generalSkillGroups, which is when every section is loaded.
        final Field contents = SearchActivity.class.getDeclaredField("sectionContents");
        contents.setAccessible(true);
        waitFor(() -> contents.get(search) != null
                && ((Map<?, ?>) contents.get(search)).size() == SkillResources.generalSkillGroups.length);
        return search;
    }

    /** Searches for the query and gives the position of the hit in the section with the given title. */
    private static int resultIn(SearchActivity search, String query, String section) {
        ((SearchView) search.getSupportActionBar().getCustomView().findViewById(R.id.search_view)).setQuery(query, false);
        ListView results = (ListView) search.findViewById(R.id.contentListView);
        // Inflates each result row through the adapter and returns the first position whose text1
        // equals the section title.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (section.equals(((TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.text1)).getText().toString())) {
                return i;
            }
        }
        // With no match, the test fails and the message names the query and the section, instead
        // of returning a position.
        throw new AssertionError("no hit for \"" + query + "\" in " + section);
    }

    @Test
    public void generalOperationIsListedAndPaged() throws Exception {
        GeneralSkillsActivity skills = start(GeneralSkillsActivity.class, new Intent(app, GeneralSkillsActivity.class));
        final ListView list = (ListView) skills.findViewById(R.id.contentListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // General operation is expected in the last row, so its index is the count minus one.
        int last = list.getAdapter().getCount() - 1;
        View row = list.getAdapter().getView(last, null, list);
        assertEquals(app.getString(R.string.item_general_operation), ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        list.performItemClick(row, last, last);
        GeneralSkillsDetailActivity detail = start(GeneralSkillsDetailActivity.class, shadowOf(app).getNextStartedActivity());
        // The detail opened from that row shows the first general operation guide.
        assertEquals(app.getString(R.string.general_operation_g1), shownGuide(detail));
    }

    @Test
    public void aSearchHitInGeneralOperationOpensIt() throws Exception {
        SearchActivity search = startSearch();
        // Finds the general operation row for "power key" and clicks it by that position.
        int hit = resultIn(search, "power key", app.getString(R.string.item_general_operation));
        ((ListView) search.findViewById(R.id.contentListView)).performItemClick(null, hit, hit);
        GeneralSkillsDetailActivity detail = start(GeneralSkillsDetailActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.general_operation_g1), shownGuide(detail));
    }

    @Test
    public void aSearchSnippetShowsNoMarkerNumber() throws Exception {
        SearchActivity search = startSearch();
        int hit = resultIn(search, "tap add", app.getString(R.string.item_contacts));
        ListView results = (ListView) search.findViewById(R.id.contentListView);
        View row = results.getAdapter().getView(hit, null, results);
        String snippet = ((TextView) row.findViewById(android.support.v4.R.id.text2)).getText().toString();
        // (?s) lets the dot match line breaks, so a digit anywhere in a multi-line snippet fails;
        // the snippet itself is the failure message.
        assertFalse(snippet, snippet.matches("(?s).*[0-9].*"));
    }

    @Test
    public void aGeneralSkillOpensOnItsFirstGuide() throws Exception {
        GeneralSkillsActivity skills = start(GeneralSkillsActivity.class, new Intent(app, GeneralSkillsActivity.class));
        final ListView list = (ListView) skills.findViewById(R.id.contentListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Row 0 is the home screen skill, as the title checked below confirms.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GeneralSkillsDetailActivity.class.getName(), next.getComponent().getClassName());

        final GeneralSkillsDetailActivity detail = start(GeneralSkillsDetailActivity.class, next);
        // Each poll lays the detail out again and succeeds once the page's content list exists.
        waitFor(() -> {
            layOut(detail.getWindow().getDecorView());
            return detail.findViewById(R.id.contentListView) != null;
        });
        assertEquals(app.getString(R.string.item_home_screen), detail.getTitle().toString());
        String guide = expandedText(detail.findViewById(R.id.viewPager));
        // The expanded guide must hold more than 40 characters and must not contain "Step 1".
        assertTrue(guide, guide.length() > 40);
        assertFalse(guide, guide.contains("Step 1"));
    }

    @Test
    public void troubleshootingOpensOnItsFirstProblem() {
        TroubleShootingActivity trouble = start(TroubleShootingActivity.class, new Intent(app, TroubleShootingActivity.class));
        ListView list = (ListView) trouble.findViewById(R.id.contentListView);
        // One row per entry of the first group array, the same array noGuideShowsARawMarker reads
        // through buildTroubleShootingText.
        assertEquals(SkillResources.generalSkillGroups[0].length, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        String answer = ((TextView) first.findViewById(R.id.text_content)).getText().toString();
        assertTrue(answer, answer.length() > 40);
    }

    @Test
    public void aSearchFindsTheSkillsAndAResultOpensItsPage() throws Exception {
        // the searchable contents of every section load in the background first
        SearchActivity search = startSearch();
        SearchView bar = (SearchView) search.getSupportActionBar().getCustomView().findViewById(R.id.search_view);
        ListView results = (ListView) search.findViewById(R.id.contentListView);
        // a word of a late section: the contents of all sections are searched
        String word = app.getString(R.string.factory_data_g1).toLowerCase();
        bar.setQuery(word, false);
        View row = results.getAdapter().getView(0, null, results);
        // The first hit is titled with the factory data reset section, the one whose guide text
        // was searched for.
        assertEquals(app.getString(R.string.item_factory_data_reset), ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // The snippet is lowercased as well as the query, so the contains check ignores case.
        assertTrue(((TextView) row.findViewById(android.support.v4.R.id.text2)).getText().toString().toLowerCase().contains(word));
        results.performItemClick(row, 0, 0);
        assertEquals(GeneralSkillsDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A query that matches nothing shows the empty layout.
        bar.setQuery("no such words here", false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void aSearchResultListOpensTheChosenPage() {
        // A single result built by hand with _id 2 and the notification panel texts, passed in the
        // way the page receives a result list.
        SearchResult result = new SearchResult();
        result._id = 2;
        result.childIndex = 0;
        result.text1 = app.getString(R.string.item_notification_pannel);
        result.text2 = app.getString(R.string.notification_g1);
        ArrayList<SearchResult> list = new ArrayList<SearchResult>();
        list.add(result);
        Intent intent = new Intent(app, GeneralSkillsSearchResultActivity.class).putParcelableArrayListExtra("search_result_list", list);
        GeneralSkillsSearchResultActivity page = start(GeneralSkillsSearchResultActivity.class, intent);
        ListView rows = (ListView) page.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(result.text2, ((TextView) row.findViewById(android.support.v4.R.id.text2)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tvNoResults).getVisibility());
        rows.performItemClick(row, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The click passes _id 2 on as "item_postition" (read with -1 as the default when absent)
        // and finishes the result page.
        assertEquals(2, next.getIntExtra("item_postition", -1));
        assertTrue(page.isFinishing());
    }

    /**
     * Every marker the builders put into a guide is covered by an icon or removed: none shows as
     * text, on any page of the general skills or troubleshooting.
     */
    @Test
    public void noGuideShowsARawMarker() {
        ManualPageBuilder builder = new ManualPageBuilder(app);
        Pattern marker = Pattern.compile("T-A-G[0-9]+");
        // Group array 0 is troubleshooting, whose text comes from buildTroubleShootingText; for
        // the other arrays the text is the first child of the view built by createItemView.
        for (int i = 0; i < SkillResources.generalSkillGroups.length; i++) {
            for (int group : SkillResources.generalSkillGroups[i]) {
                TextView view = (TextView) ((ViewGroup) builder.createItemView(SkillResources.generalSkillIds[i], group)).getChildAt(0);
                CharSequence text = i == 0 ? builder.buildTroubleShootingText(group) : view.getText();
                // Empty text fails, and the message names the group's string.
                assertTrue(app.getString(group), text.length() > 0);
                Matcher m = marker.matcher(text);
                while (m.find()) {
                    // A marker counts as covered only if the text is Spanned and an ImageSpan
                    // overlaps its characters; a plain String containing any marker fails.
                    boolean covered = text instanceof Spanned
                            && ((Spanned) text).getSpans(m.start(), m.end(), ImageSpan.class).length > 0;
                    assertTrue(app.getString(group) + ": " + text, covered);
                }
            }
        }
    }
}
