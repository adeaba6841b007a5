package androidx.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.DialogStyler;
import com.github.tvbox.osc.ui.common.TvSettingsSidebar;
import com.github.tvbox.osc.ui.common.WidgetFactory;
import com.github.tvbox.osc.ui.common.activity.LocalFileActivity;
import com.github.tvbox.osc.ui.common.activity.SettingActivity;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings;
import com.orhanobut.hawk.Hawk;

/**
 * The settings page inside SettingActivity: the config URLs and the home choice, stored as they
 * are edited, the music visualizer's choices, and a debug section that stays hidden until SettingActivity reveals it.
 */
public class SettingsFragment extends Fragment {
    /** Gives SettingActivity the fragment whose debug section four quick "0" presses show. */
    public static final class DebugTrigger {
        public final SettingsFragment fragment;

        public DebugTrigger(SettingsFragment fragment) {
            this.fragment = fragment;
        }
    }

    public static final int PICK_API = 1;
    public static final int PICK_LIVE_API = 2;

    public EditText apiUrlView;
    public EditText liveApiUrlView;
    public EditText homeRecView;

    public View page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = inflater.inflate(R.layout.fragment_settings, container, false);
        addVisualizerRows(page.findViewById(R.id.llVisualizer));
        Context context = inflater.getContext();
        if (!ThemeUtils.isTvMode(context)) {
            return page;
        }
        // On TV a sidebar names the sections; choosing one brings its field into view.
        TvSettingsSidebar sidebar = new TvSettingsSidebar(context, this::showSection);
        sidebar.addItem("api", R.drawable.ic_poster_context_edit, getString(R.string.settings_api_url));
        sidebar.addItem("live", R.drawable.ic_poster_context_edit, getString(R.string.settings_live_api_url));
        sidebar.addItem("home", R.drawable.ic_media_center_more, getString(R.string.settings_home_rec));
        LinearLayout row = new LinearLayout(context);
        row.addView(sidebar, new LinearLayout.LayoutParams(WidgetFactory.dpToPx(context, 280), ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(page, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return row;
    }

    /** Scrolls the page to the field of the section the TV sidebar chose. */
    public void showSection(String key) {
        View field = findView(key.equals("api") ? R.id.etApiUrl : key.equals("live") ? R.id.etLiveApiUrl : R.id.etHomeRec);
        page.scrollTo(0, field.getTop());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SettingActivity.debugTrigger = new DebugTrigger(this);
        // The debug section's switch: while it is on the player opens a source as a disc image (bluray://).
        Switch forceIso = view.findViewById(R.id.swForceIso);
        forceIso.setChecked(Hawk.get("play_force_iso", false));
        forceIso.setOnCheckedChangeListener((button, on) -> Hawk.put("play_force_iso", on));
        applyTextColors(view);
        apiUrlView = view.findViewById(R.id.etApiUrl);
        liveApiUrlView = view.findViewById(R.id.etLiveApiUrl);
        homeRecView = view.findViewById(R.id.etHomeRec);
        apiUrlView.setText(Hawk.get("api_url", ""));
        liveApiUrlView.setText(Hawk.get("live_api_url", ""));
        homeRecView.setText(String.valueOf(Hawk.get("home_rec", Integer.valueOf(1)).intValue()));
        // Listening starts after the stored values are shown, so showing them stores nothing.
        apiUrlView.addTextChangedListener(new StoreWatcher("api_url"));
        liveApiUrlView.addTextChangedListener(new StoreWatcher("live_api_url"));
        homeRecView.addTextChangedListener(new StoreWatcher("home_rec"));
        TextView apiLocal = view.findViewById(R.id.btnApiLocal);
        TextView liveApiLocal = view.findViewById(R.id.btnLiveApiLocal);
        apiLocal.setTextColor(ThemeUtils.getAccentColor(getContext()));
        liveApiLocal.setTextColor(ThemeUtils.getAccentColor(getContext()));
        apiLocal.setOnClickListener(v -> pickLocalFile(false, PICK_API));
        liveApiLocal.setOnClickListener(v -> pickLocalFile(true, PICK_LIVE_API));
    }

    /** The music visualizer section: the four choices the music surface's visualizer reads from Hawk. */
    public void addVisualizerRows(LinearLayout section) {
        addChoiceRow(section, R.string.music_visualizer_style, "music_player_interface", VisualizerSettings.VisualizerStyle::from);
        addChoiceRow(section, R.string.music_visualizer_turntable_theme, "music_turntable_theme", VisualizerSettings.TurntableTheme::from);
        addChoiceRow(section, R.string.music_visualizer_particle_preset, "music_particle_preset", VisualizerSettings.ParticlePreset::from);
        addChoiceRow(section, R.string.music_visualizer_particle_quality, "music_particle_quality", VisualizerSettings.ParticleQuality::from);
    }

    /** A choice enum's from(String), for addChoiceRow (java.util.function is API 24, above the app's minimum). */
    public interface ChoiceParser<T> {
        T from(String name);
    }

    /**
     * A row showing the title and the stored choice's label; a click lists the labels and stores the picked
     * constant's name under key, read back through the parser (the enum's from, which gives the first constant
     * for null or no match).
     */
    public <T extends Enum<T> & VisualizerSettings.Choice> void addChoiceRow(LinearLayout section, int title, String key, ChoiceParser<T> parser) {
        Context context = section.getContext();
        TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_settings_choice, section, false);
        T[] choices = parser.from(null).getDeclaringClass().getEnumConstants();
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++) labels[i] = choices[i].label(context);
        Runnable show = () -> row.setText(context.getString(title) + "：" + parser.from(Hawk.get(key)).label(context));
        show.run();
        row.setOnClickListener(v -> DialogStyler.styleDialog(context, new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(labels, parser.from(Hawk.get(key)).ordinal(), (picker, which) -> {
                    Hawk.put(key, choices[which].name());
                    show.run();
                    picker.dismiss();
                }).show()));
        section.addView(row);
    }

    public View findView(int id) {
        return getView().findViewById(id);
    }

    public void pickLocalFile(boolean live, int requestCode) {
        startActivityForResult(new Intent(getActivity(), LocalFileActivity.class).putExtra("live", live), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The field's watcher stores the picked file's URI.
            (requestCode == PICK_LIVE_API ? liveApiUrlView : apiUrlView).setText(data.getData().toString());
        }
    }

    /** Labels and fields follow the app's theme colours, which on TV are dark whatever the system says. */
    public void applyTextColors(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ThemeUtils.getTextColor(view.getContext()));
            ((TextView) view).setHintTextColor(ThemeUtils.getHintColor(view.getContext()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTextColors(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Stores a field's text under its Hawk key on every edit; home_rec as a number. */
    public static final class StoreWatcher implements TextWatcher {
        public final String key;

        public StoreWatcher(String key) {
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!key.equals("home_rec")) {
                Hawk.put(key, s.toString());
            } else if (s.length() > 0) {
                // A cleared field keeps the last number until a new one is typed.
                Hawk.put(key, Integer.valueOf(s.toString()));
            }
        }
    }
}
