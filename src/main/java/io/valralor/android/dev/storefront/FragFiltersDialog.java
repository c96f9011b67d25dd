package io.valralor.android.dev.storefront;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.gson.Gson;

import io.valralor.android.dev.ActMain;
import io.valralor.android.dev.models.reader.EntityIssueFilterSend;
import io.valralor.android.mwDev.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog zur Auswahl der "Filter".
 */
public class FragFiltersDialog extends AppCompatDialogFragment {

    private static final String TAG = "FragFiltersDialog";
    /**
     * One spinner per filter of type "list", in filter order. Each spinner's view id is its
     * filter's index in activity.filters.
     */
    List<Spinner> spinners = new ArrayList<>();

    public class JsonFilters {
        public String[] message;
    }

    public static FragFiltersDialog newInstance() {
        return new FragFiltersDialog();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.storefront_filters, container, false);

        getDialog().setTitle(getString(R.string.filters));

            // OK-Button mit dem Listener verbinden
        ((Button) v.findViewById(R.id.button_filter_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // Filter laden
        loadFilters(v);

        return v;
    }

    /**
     * Diese Funktion wird ausgeführt, wenn man den Dialog
     * schließt (Klick auf OK-Button). Diese Funktion sammelt die Daten aus
     * den Spinner-Listen, also alles das, was der Anwender
     * auswählt hat.
     */
    private void closeDialog() {
        ActMain activity = (ActMain) getActivity();

        List<EntityIssueFilterSend> sendFilters = new ArrayList<>();
        for (int i = 0; i < spinners.size(); i++) {
            // Entry 0 is "all", so filter values start at entry 1; a selected id of 3 refers to
            // valueArray[2].
            long selectedItem = spinners.get(i).getSelectedItemId();
            int index = spinners.get(i).getId();

            // Choosing "all" leaves that filter out of the result.
            if (selectedItem != 0) {
                EntityIssueFilterSend data = new EntityIssueFilterSend();
                // The spinner id leads back to the filter, because filters of other types get no
                // spinner and the list index would not match.
                data.ident = activity.filters[index].ident;
                data.value = "" + activity.filters[index].valueArray[(int) selectedItem - 1].id;
                sendFilters.add(data);
            }
        }
        // Stores the result in the activity as a JSON array of ident and value pairs before the
        // target fragment is notified.
        activity.filterJSON = new Gson().toJson(sendFilters);

        // Ausführen der onActivityResult-Funktion des Ziel-Fragments
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        dismiss();
    }

    /**
     * Diese Funktion initialisiert und befüllt die Filter-
     * Elemente (Spinner), indem die in der Aktivität "freigegebenen"
     * Filter angesprochen werden.
     */
    private void loadFilters(View filterView) {
        // Assumes the host is ActMain and that its filters array was filled before the dialog
        // opens.
        ActMain activity = (ActMain) getActivity();
        LinearLayout fl = filterView.findViewById(R.id.filter_holder);
        // Für jeden Filter ...
        for (int i = 0; i < activity.filters.length; i++) {

            if (activity.filters[i].type.equals("list")) {

                // Gesamtliste mit allen Value die der Filter bieten kann durchlaufen
                ArrayList<String> al = new ArrayList<>();
                // The "all" entry must stay first, since closeDialog subtracts 1 from the selected
                // id to reach the value.
                al.add(getString(R.string.filters_all));
                for (int j = 0; j < activity.filters[i].valueArray.length; j++) {
                    al.add(activity.filters[i].valueArray[j].name);
                }

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                // Titel "über" den jeweiligen Filter schreiben:
                TextView caption = new TextView(getActivity());
                caption.setText(activity.filters[i].caption);
                fl.addView(caption, params);

                // ...wird ein neuer Spinner angelegt
                Spinner spinner = new Spinner(getActivity());
                // The id encodes the filter index that closeDialog uses to look the filter up
                // again.
                spinner.setId(i);
                fl.addView(spinner, params);
                spinners.add(spinner);

                // Adapter für den Spinner: Kommt dann in den DropDown-Bereich
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                        getActivity(), android.R.layout.simple_spinner_item, al);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
            }
        }
    }
}
