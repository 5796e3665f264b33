/*
 * Shows the monquestion layout and adds no behavior of its own.
 */
package belsavo.SSCCustomer;

import android.app.Activity;
import android.os.Bundle;

public class MonQuestion extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.monquestion);
    }

}
