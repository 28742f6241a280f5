/*
 * Builds the player settings screen and ties each control to AppPreferences. onCreateView reads
 * the stored values, inflates the layout and sets each control from those values. It then attaches
 * listeners that write every change straight back. The buffer slider moves over indexes into
 * bufferValues rather than milliseconds, and its colour and label are recomputed on each move. The
 * key, click and editor handlers below are wired as method references from onCreateView.
 * buttonPressed is the only state they share across calls, and it marks whether D-pad keys are
 * currently steering the buffer slider.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.extensions.views.ExtendedEditText;
import com.infomir.stalkertv.extensions.views.Slider;

import java.util.Locale;

public class PlayerSettingsFragment extends ActivityAwareFragment {

    private Context context;
    private View bufferSliderContainer;
    private Slider bufferSlider;
    private Spinner playerSpinner;
    private TextView bufferText;
    private boolean buttonPressed;
    private FrameLayout udpProxyCheckBoxContainer;
    private CheckBox udpProxyCheckBox;
    private ExtendedEditText udpProxyServerField;
    private Spinner audioLangSpinner;
    private Spinner subtitlesLangSpinner;
    private View hardwareDecodingButton;
    private Switch hardwareDecodingSwitch;

    /**
     * Buffer sizes in milliseconds, in ascending order. The slider's value is an index into this
     * array, so the 24 entries give slider positions 0 to 23, and only these sizes can be stored
     * from this screen.
     */
    private int[] bufferValues = new int[] {100, 200, 400, 600, 800, 1000, 1250, 1500, 1750, 2000, 2500,
            3000, 3500, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 12500, 15000, 17500, 20000};

    // ==========================================================================================
    // View Creation
    // ==========================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept in a field because the listeners and formatBufferTime use it after
        // this method returns.
        context = getContext();
        int bufferSize = AppPreferences.getBufferSize(context);
        int playerIndex = AppPreferences.getPlayerIndex(context);
        boolean proxyEnabled = AppPreferences.isUdpProxyEnabled(context);
        String proxyServer = AppPreferences.getUdpProxyServer(context);
        String audioLanguage = AppPreferences.getAudioLanguage(context);
        String subtitleLanguage = AppPreferences.getSubtitleLanguage(context);

        View v = inflater.inflate(R.layout.fragment_settings_player, container, false);
        /** Player Settings **/
        v.findViewById(R.id.choosePlayerLayout).setVisibility(View.VISIBLE);
            bufferSlider = (Slider) v.findViewById(R.id.bufferSlider);
            bufferText = (TextView) v.findViewById(R.id.bufferText);
            playerSpinner = (Spinner) v.findViewById(R.id.playerSpinner);
                bufferSliderContainer = v.findViewById(R.id.bufferSliderContainer);

            v.findViewById(R.id.udpProxyLayout);
            v.findViewById(R.id.udpProxyDivider);
                udpProxyCheckBoxContainer = (FrameLayout) v.findViewById(R.id.udpProxyCheckBox);
                    udpProxyCheckBox = (CheckBox) udpProxyCheckBoxContainer.getChildAt(0);
                udpProxyServerField = (ExtendedEditText) v.findViewById(R.id.udpProxyServerField);

            audioLangSpinner = (Spinner) v.findViewById(R.id.audioLangSpinner);
            subtitlesLangSpinner = (Spinner) v.findViewById(R.id.subtitlesLangSpinner);
            hardwareDecodingButton = v.findViewById(R.id.hardwareDecodingButton);
                hardwareDecodingSwitch = (Switch) v.findViewById(R.id.hardwareDecodingSwitch);

        // The slider range is set from the array length before setValue, so the restored index
        // fits inside it.
        bufferSlider.setMaxValue(bufferValues.length - 1);
        bufferText.setText(formatBufferTime(bufferSize));
        // Finds the index of the stored size. A stored value that is not in the table leaves the
        // slider at position 0 (100 ms), while the label, already set from the raw value, still
        // shows the stored amount.
        int bufferValuePosition = 0;
        for (int i = 0; i < bufferValues.length; i++) {
            if (bufferValues[i] == bufferSize) {
                bufferValuePosition = i;
                break;
            }
        }
        // The colour runs from green to red by index divided by length. Position 0 gives 0 and
        // pure green, position 12 gives 0.5 and a midway blend, and the last position, 23, gives
        // about 0.96, almost red.
        float bufferSliderProgress = (1f * bufferValuePosition) / bufferValues.length;
        int currentTrackColor = (int) new ArgbEvaluator().evaluate(bufferSliderProgress, Color.GREEN, Color.RED);
        bufferSlider.setMainColor(currentTrackColor); // set color
        bufferSlider.setValue(bufferValuePosition);
        bufferSlider.setOnPositionChangeListener(new Slider.PositionListener() {
            @Override
            public void onTrackingStarted(Slider slider) {

            }
            @Override
            public void onTrackingStopped(Slider slider) {

            }
            @Override
            public void onPositionChanged(Slider slider, int position) {
                // Uses the same colour formula as the initial setup. The label and the stored size
                // then follow the chosen index, so every slider move is saved at once.
                float sliderProgress = (1f * position) / bufferValues.length;
                int currentTrackColor = (int) new ArgbEvaluator().evaluate(sliderProgress, Color.GREEN, Color.RED);
                bufferSlider.setMainColor(currentTrackColor); // set color
                bufferText.setText(formatBufferTime(bufferValues[position])); // update text
                AppPreferences.setBufferSize(context, bufferValues[position]);
            }
        });
        // Key handling for D-pad use; see onBufferSliderKey.
        bufferSliderContainer.setOnKeyListener(this::onBufferSliderKey);

        // The selection is restored before the listener is attached. Each selected position is
        // stored as the player index without change.
        playerSpinner.setAdapter(new PlayerAdapter(context, R.layout.view_spinner_item));
        playerSpinner.setSelection(playerIndex);
        playerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setPlayerIndex(context, position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The server field is enabled only while the proxy is on. The whole container takes the
        // click and toggles the inner CheckBox in onUdpProxyClick.
        udpProxyCheckBox.setChecked(proxyEnabled);
        udpProxyCheckBoxContainer.setOnClickListener(this::onUdpProxyClick);
        udpProxyServerField.setEnabled(proxyEnabled);
        // The watcher saves every edit, valid or not. It only toggles the field's error display,
        // by matching UrlPatterns.PROXY_ADDRESS against the whole text.
        udpProxyServerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppPreferences.setUdpProxyServer(context, s.toString());
                if (UrlPatterns.PROXY_ADDRESS.matcher(s).matches()) {
                    udpProxyServerField.setError(false);
                } else {
                    udpProxyServerField.setError(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        udpProxyServerField.setOnEditorActionListener(this::onProxyEditorAction);
        // The text is set after the watcher is attached, so the restored server is checked and its
        // error state is shown right away. This also writes the same value back to preferences.
        udpProxyServerField.setText(proxyServer);

        // With the proxy on, moving up from the audio spinner lands on the server field. Otherwise
        // the layout's own focus order applies until onUdpProxyClick sets it.
        if (proxyEnabled) {
            audioLangSpinner.setNextFocusUpId(R.id.udpProxyServerField);
        }

        AudioLanguageAdapter audioLangAdapter = new AudioLanguageAdapter(context);
        audioLangSpinner.setAdapter(audioLangAdapter);
        if (audioLanguage != null) {
            // The search starts at index 1, so item 0 is never matched against a stored language.
            // A stored code with no matching locale leaves the spinner on its default selection.
            // Codes are compared as three-letter ISO 639-2 codes from getISO3Language, the same
            // form the listener saves.
            for (int i = 1; i < audioLangAdapter.getCount(); i++) {
                Locale locale = (Locale) audioLangSpinner.getItemAtPosition(i);
                if (locale.getISO3Language().equals(audioLanguage)) {
                    audioLangSpinner.setSelection(i);
                    break;
                }
            }
        }
        audioLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null item clears the stored audio language. Any other item is stored as its
                // three-letter code.
                Locale locale = (Locale) parent.getItemAtPosition(position);
                if (locale != null) {
                    AppPreferences.setAudioLanguage(context, locale.getISO3Language());
                } else {
                    AppPreferences.setAudioLanguage(context, null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /** Subtitle language **/
        SubtitleLanguageAdapter subtitleLangAdapter = new SubtitleLanguageAdapter(context);
        subtitlesLangSpinner.setAdapter(subtitleLangAdapter);
        // Same lookup as for the audio spinner: it starts from index 1 and compares against the
        // stored three-letter subtitle code.
        if (subtitleLanguage != null) {
            for (int i = 1; i < subtitleLangAdapter.getCount(); i++) {
                Locale locale = (Locale) subtitlesLangSpinner.getItemAtPosition(i);
                if (locale.getISO3Language().equals(subtitleLanguage)) {
                    subtitlesLangSpinner.setSelection(i);
                    break;
                }
            }
        }
        subtitlesLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Locale locale = (Locale) parent.getItemAtPosition(position);
                if (locale != null) {
                    AppPreferences.setSubtitleLanguage(context, locale.getISO3Language());
                } else {
                    AppPreferences.setSubtitleLanguage(context, null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /** Hardware Decoding **/
        boolean hardwareDecoding = AppPreferences.isHardwareDecodingEnabled(getLicenceActivity());
        // The switch is set before its listener is attached, so restoring the stored value does
        // not write it back.
        hardwareDecodingSwitch.setChecked(hardwareDecoding);
        hardwareDecodingButton.setOnClickListener(this::onHardwareClick);
        hardwareDecodingSwitch.setOnCheckedChangeListener(this::onHardwareCheckChanged);
        return v;
    }

    /**
     * D-pad handler for the slider container. Enter or centre toggles buttonPressed and the
     * pressed background. Back, while the slider is pressed, leaves that mode and is consumed. In
     * every other case the key goes to the slider's onKeyDown and its result is returned; this
     * includes centre and enter, after the toggle.
     */
    private boolean onBufferSliderKey(View v, int keyCode, KeyEvent event) {
        // For non-down actions such as key-up, the result is buttonPressed, so these events are
        // consumed only while the slider is in pressed mode.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return buttonPressed;
        }
        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) { // нажатие на кнопку сабмита
            if (!buttonPressed) {
                buttonPressed = true;
                bufferSliderContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonPressed));
            } else {
                buttonPressed = false;
                ViewUtils.setBackgroundDrawable(bufferSliderContainer, R.drawable.background_button_transparent);
            }
        } else if (KeyEvent.KEYCODE_BACK == keyCode) { // нажатие на кнопку назад
            if (buttonPressed) { // если кнопка нажата, то отжимаем
                buttonPressed = false;
                ViewUtils.setBackgroundDrawable(bufferSliderContainer, R.drawable.background_button_transparent);
                // The back key is still passed to the slider, but its result is ignored and true
                // is returned, so the event goes no further.
                bufferSlider.onKeyDown(keyCode, event);
                return true; // event consumed
            }
        }
        return bufferSlider.onKeyDown(keyCode, event);
    }
    /**
     * Toggles the proxy from the container click. The CheckBox, the server field's enabled state,
     * the audio spinner's upward focus target and the stored flag all follow the new value.
     */
    private void onUdpProxyClick(View v) {
        boolean checked = !udpProxyCheckBox.isChecked();
        udpProxyCheckBox.setChecked(checked);
        udpProxyServerField.setEnabled(checked);
        if (checked) {
            audioLangSpinner.setNextFocusUpId(R.id.udpProxyServerField);
        } else {
            audioLangSpinner.setNextFocusUpId(R.id.udpProxyCheckBox);
        }
        AppPreferences.setUdpProxyEnabled(context, checked);
    }
    private boolean onProxyEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppUtils.hideKeyboard(udpProxyServerField);
            return true;
        }
        return false;
    }

    /**
     * Clicking the button only flips the switch. Saving happens in onHardwareCheckChanged, which
     * the switch's change listener calls.
     */
    private void onHardwareClick(View view) {
        boolean checked = !hardwareDecodingSwitch.isChecked();
        hardwareDecodingSwitch.setChecked(checked);
    }
    private void onHardwareCheckChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setHardwareDecodingEnabled(getLicenceActivity(), isChecked);
    }

    // ==========================================================================================
    // Other
    // ==========================================================================================

    private String formatBufferTime(int milliseconds) {
        // Values below 1000 show as whole milliseconds, so 800 gives 800 followed by the short
        // millisecond unit. Larger values are divided as floats, so 1250 shows as 1.25 and 2000 as
        // 2.0, each with the seconds unit.
        if (milliseconds < 1000) {
            return milliseconds + " " + context.getString(R.string.milliseconds_short);
        } else {
            float seconds = (1f * milliseconds) / 1000;
            return seconds + " " + context.getString(R.string.seconds_short);
        }
    }
}
