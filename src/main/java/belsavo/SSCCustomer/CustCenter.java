/*
 * Declares an empty tab activity with no tabs or behaviour of its own.
 */
package belsavo.SSCCustomer;

import android.app.TabActivity;

public class CustCenter extends TabActivity {
}
