package io.valralor.android.dev.offline;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import io.valralor.android.dev.App;
import io.valralor.android.dev.models.offline.EntityOfflineIndex;
import io.valralor.android.dev.models.offline.EntityOfflineIndexIssue;
import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.reader.ActReader;

/**
 * The issues downloaded for offline reading, each in its folder files/i_<id>.
 */
public class OfflineIndex {
    public EntityOfflineIndex index;

    public void load() {
        update();
    }

    /**
     * Reads the index anew from the issue folders.
     */
    public void update() {
        index = new EntityOfflineIndex();
        index.issues = new ArrayList<>();
        File[] folders = App.getContext().getFilesDir().listFiles();
        for (File folder : folders == null ? new File[0] : folders) {
            String json = folder.getName().startsWith("i_")
                    ? OfflineWorker.readStringFromCache(folder.getName(), ActReader.OFFLINE_FILENAME_JSON_ISSUE) : null;
            if (json == null) {
                continue;
            }
            EntityIssue issue = new Gson().fromJson(json, EntityIssue.class);
            EntityOfflineIndexIssue entry = new EntityOfflineIndexIssue();
            entry.id = Long.parseLong(folder.getName().substring(2));
            entry.name = issue.prospectName;
            entry.label = issue.prospectLabel;
            File cover = new File(folder, OfflineWorker.stringToHash(issue.frontPageURL));
            entry.cover = cover.exists() ? "file://" + cover.getAbsolutePath() : issue.frontPageURL;
            entry.releaseDate = issue.releaseDate;
            index.issues.add(entry);
        }
    }
}
