package com.belsatro.sdk.db.realm;

import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.util.BelsatroResultListener;

import io.realm.Realm;

/**
 * Runs reads and write transactions on a Realm of their own, on a background thread, and hands the
 * results to the UI thread. Read results must be unmanaged copies (copyFromRealm), since the Realm
 * is closed when the read returns.
 */
public final class BelsatroRealmHelper {

    /**
     * A read that answers a value.
     */
    public interface BelsatroTransaction<T> {
        T execute(Realm realm);
    }

    private BelsatroRealmHelper() {
    }

    public static <T> Task<T> read(BelsatroTransaction<T> read) {
        return new Task<>(read, false);
    }

    /**
     * A write: committed when the body returns, cancelled when it throws.
     */
    public static Task<Void> transaction(Realm.Transaction write) {
        return new Task<>(realm -> {
            write.execute(realm);
            return null;
        }, true);
    }

    /**
     * One read or write with its listeners; listeners run on the UI thread.
     */
    public static final class Task<T> {

        private final BelsatroTransaction<T> body;
        private final boolean write;
        private BelsatroResultListener<T> onResult;
        private Runnable onSuccess;
        private BelsatroResultListener<Boolean> onAfterTransaction;

        private Task(BelsatroTransaction<T> body, boolean write) {
            this.body = body;
            this.write = write;
        }

        /**
         * Gets the value read (null when the read failed).
         */
        public Task<T> onResult(BelsatroResultListener<T> listener) {
            this.onResult = listener;
            return this;
        }

        /**
         * Runs only when the transaction succeeded.
         */
        public Task<T> onSuccess(Runnable listener) {
            this.onSuccess = listener;
            return this;
        }

        /**
         * Runs last, with whether the transaction succeeded.
         */
        public Task<T> onAfterTransaction(BelsatroResultListener<Boolean> listener) {
            this.onAfterTransaction = listener;
            return this;
        }

        /**
         * Runs the body now on the calling thread and returns its value; listeners are not called.
         */
        public T getData() {
            Realm realm = Realm.getDefaultInstance();
            try {
                if (!write) {
                    return body.execute(realm);
                }
                Object[] out = new Object[1];
                realm.executeTransaction(r -> out[0] = body.execute(r));
                @SuppressWarnings("unchecked") T result = (T) out[0];
                return result;
            } finally {
                realm.close();
            }
        }

        public void runTransactionAsync() {
            BelsatroWorkService.getInstance().postWork(() -> {
                T result = null;
                boolean success;
                try {
                    result = getData();
                    success = true;
                } catch (RuntimeException e) {
                    QLog.log(e, "BelsatroRealmHelper", "Realm transaction failed", 1, true);
                    success = false;
                }
                final T value = result;
                final boolean ok = success;
                BelsatroWorkService.runOnUiThread(() -> {
                    if (ok && onSuccess != null) {
                        onSuccess.run();
                    }
                    if (onResult != null) {
                        onResult.onResult(value);
                    }
                    if (onAfterTransaction != null) {
                        onAfterTransaction.onResult(ok);
                    }
                });
            });
        }
    }
}
