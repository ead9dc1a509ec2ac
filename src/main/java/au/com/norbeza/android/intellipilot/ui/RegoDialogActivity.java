/*
 * Reuses RegoDetailActivity as-is; being its subclass, closeRego finishes it.
 */
package au.com.norbeza.android.intellipilot.ui;

public class RegoDialogActivity extends RegoDetailActivity {

}
