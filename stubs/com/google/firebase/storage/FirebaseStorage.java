// Stand-in for Firebase Storage: keeps the files of each bucket in a local folder,
// <java.io.tmpdir>/firebase-storage/<bucket>/<path>. Download URLs are file:// URIs of the stored
// files, and getReferenceFromUrl takes them back as well as gs://<bucket>/<path> URLs.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    static final String DEFAULT_BUCKET = "default-bucket";
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    static File rootFolder() {
        return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }

    File bucketFolder() {
        return new File(rootFolder(), bucket);
    }

    /** The storage of the default bucket. */
    public static FirebaseStorage getInstance() {
        return forBucket(DEFAULT_BUCKET);
    }

    /** The storage of the bucket named in a "gs://bucket" URL. */
    public static FirebaseStorage getInstance(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage URL must start with gs://: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) throw new IllegalArgumentException("No bucket in " + url);
        return forBucket(bucket);
    }

    static synchronized FirebaseStorage forBucket(String bucket) {
        FirebaseStorage storage = INSTANCES.get(bucket);
        if (storage == null) {
            storage = new FirebaseStorage(bucket);
            INSTANCES.put(bucket, storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /**
     * A reference from "gs://bucket/path" or from a download URL made by
     * StorageReference.getDownloadUrl (a file:// URI inside the storage folder).
     */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null) throw new IllegalArgumentException("The URL is null");
        if (url.startsWith("gs://")) {
            String rest = url.substring("gs://".length());
            int slash = rest.indexOf('/');
            FirebaseStorage storage = getInstance("gs://" + (slash < 0 ? rest : rest.substring(0, slash)));
            return storage.getReference().child(slash < 0 ? "" : rest.substring(slash + 1));
        }
        if (url.startsWith("file:")) {
            String path = Uri.parse(url).getPath();
            if (path != null) {
                try {
                    String root = rootFolder().getCanonicalPath() + File.separator;
                    String file = new File(path).getCanonicalPath();
                    if (file.startsWith(root)) {
                        String relative = file.substring(root.length()).replace(File.separatorChar, '/');
                        int slash = relative.indexOf('/');
                        if (slash > 0) {
                            return forBucket(relative.substring(0, slash)).getReference()
                                    .child(relative.substring(slash + 1));
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalArgumentException("Cannot resolve " + url, e);
                }
            }
        }
        throw new IllegalArgumentException("Not a URL of this storage: " + url);
    }
}
