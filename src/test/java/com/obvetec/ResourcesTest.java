/*
 * Checks the app's resources under Robolectric. Every R.type.name reference in the main Java
 * sources must exist as a field of the generated com.obvetec.R classes. Two dimen ids must equal
 * the constants in app.resources2.Dimen. The first-run and main-screen layouts must inflate under
 * the app's action-bar theme. The tests share no state.
 */
package com.obvetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyResourceNameInTheCodeResolves() throws IOException {
        // The lookbehind skips a match preceded by a word character or a dot, so android.R.id.home
        // and fooR.id.x are not taken. R.id.drawer gives group 1 "id" and group 2 "drawer",
        // checked as field drawer of com.obvetec.R$id.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        // A sorted set, so each missing name is listed once and in a stable order in the failure
        // message.
        TreeSet<String> missing = new TreeSet<>();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher m = ref.matcher(Files.readString(source));
            while (m.find()) {
                try {
                    Class.forName("com.obvetec.R$" + m.group(1)).getField(m.group(2));
                } catch (ReflectiveOperationException e) {
                    missing.add("R." + m.group(1) + "." + m.group(2) + " (" + source.getFileName() + ")");
                }
            }
        }
        // Guards against a walk that found no sources, for example from another working directory,
        // which would leave missing empty and pass.
        assertTrue(sources.size() > 250);
        assertEquals("missing resources", "[]", missing.toString());
    }

    @Test
    public void dimensKeepTheirNumericIds() {
        assertEquals(app.resources2.Dimen.abc_action_bar_content_inset_material, R.dimen.abc_action_bar_content_inset_material);
        assertEquals(app.resources2.Dimen.belvedere_bottom_sheet_elevation, R.dimen.belvedere_bottom_sheet_elevation);
    }

    @Test
    public void firstRunAndMainScreenLayoutsInflate() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_WithActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        int[] layouts = {R.layout.activity_pforex_agreement, R.layout.activity_select_language, R.layout.language_textview,
                R.layout.activity_introduction, R.layout.introduction_pager_item, R.layout.txt_intro_item,
                R.layout.activity_tutorial, R.layout.activity_main, R.layout.lay_actionbar, R.layout.fragment_main,
                R.layout.drawer_list_user, R.layout.drawer_list_user_logout, R.layout.drawer_list_social,
                R.layout.drawer_list_item, R.layout.drawer_list_header};
        for (int layout : layouts) {
            // The FrameLayout parent lets the root's layout parameters resolve, while false keeps
            // the view unattached.
            View view = inflater.inflate(layout, new FrameLayout(context), false);
            assertNotNull(context.getResources().getResourceEntryName(layout), view);
        }
    }
}
