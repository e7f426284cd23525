/*
 * Handles the main screen's country and settings buttons, choosing the behaviour by the kind given
 * at construction. Kind 0 builds a country picker whose choice goes to CountryPickListener. Any
 * other kind builds the settings menu handled by SettingsMenuListener. Both dialogs rely on their
 * item order matching the positions those listeners decode.
 */
package app.channels;

import android.view.View;

import ar.renvafen.MainActivity;

import androidx.appcompat.app.AlertDialog;

import kotlinx.coroutines.Job;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MainActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                Iterable<String> codes = Countries.countryCodes;
                ArrayList<String> others = new ArrayList<>();
                for (String code : codes) {
                    // "AR" is dropped here so it can be put back in front, ahead of the sorted
                    // rest.
                    if (!"AR".equals(code)) {
                        others.add(code);
                    }
                }
                List<String> sorted = CollectionsKt.sortedWith(others, Comparator.comparing(Countries::countryName));
                String argentina = "AR";
                List<String> argentinaFirst = CollectionsKt.listOf(argentina);
                // ordered is the final order, and the labels below are built from it in the same
                // order, so the dialog position picked equals the index into ordered.
                ArrayList<String> ordered = (ArrayList<String>) CollectionsKt.plus(argentinaFirst, sorted);
                ArrayList<String> labelList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ordered, 10));
                for (String c : ordered) {
                    // Each label is the flag emoji, then two spaces, then the Spanish country
                    // name.
                    labelList.add(Countries.flagEmoji(c) + "  " + Countries.countryName(c));
                }
                String[] labels = labelList.toArray(new String[0]);
                AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("Elegir país");
                CharSequence[] items = labels;
                // The listener gets the same ordered list so it can turn the chosen position back
                // into a code.
                CountryPickListener listener2 = new CountryPickListener(activity, ordered);
                b.setItems(items, listener2);
                b.create().show();
                break;
            default:
                Job testJob = activity.testJob;
                String startLabel = "Probar todos los canales";
                String detenerLabel = "Detener prueba de canales";
                String caidosLabel = "Olvidar canales caídos";
                String actualizarLabel = "Actualizar listas";
                String cerrarLabel = "Cerrar";
                String ajustesLabel = "Ajustes";
                // While testJob is non-null and active, the first entry offers to stop
                // the test. Otherwise it offers to start one.
                if (!(testJob != null && testJob.isActive())) {
                    detenerLabel = startLabel;
                }
                String label2 = detenerLabel;
                // Positions 0, 1 and 2 are what SettingsMenuListener switches on, so reordering
                // these labels needs the same change there.
                String[] labels2 = {label2, caidosLabel, actualizarLabel};
                AlertDialog.Builder b2 = new AlertDialog.Builder(activity).setTitle(ajustesLabel);
                CharSequence[] items2 = labels2;
                SettingsMenuListener listener = new SettingsMenuListener(activity);
                b2.setItems(items2, listener);
                b2.setNegativeButton(cerrarLabel, null);
                b2.create().show();
                break;
        }
    }
}
