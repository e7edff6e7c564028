// Stand-in for Firebase Installations (Google's service, not available here): one generated id per
// process, through a completed Task.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private static final String ID = UUID.randomUUID().toString();

    private FirebaseInstallations() {}

    public static FirebaseInstallations getInstance() { return INSTANCE; }

    public Task<String> getId() { return Tasks.forResult(ID); }
}
