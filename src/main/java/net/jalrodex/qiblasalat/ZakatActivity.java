package net.jalrodex.qiblasalat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Zakat Calculator - calculates Zakat due on a sum of money you have
 */

public class ZakatActivity extends AppCompatActivity {


    //Variables
    Button zakatButton;
    EditText zakatInput;
    String resultText;
    TextView resultView;
    String inputText;
    Double resultValue;
    Double inputValue;

    //Method to handle the calculation. Called if either zakatButton is pressed, or ENTER is pressed while the EditText is focussed
    private void calculateZakat() {

        //If zakatInput is empty, don't do anything and display empty field
        try{
            inputText = String.valueOf(zakatInput.getText());
            inputValue = Double.valueOf(inputText);
            // Dividing by 40 takes 2.5 percent: 1000 gives 25.0.
            resultValue = inputValue / 40;
            // Double formatting switches to exponent notation for large results: 400000000 divided
            // by 40 shows as 1.0E7.
            resultText = String.valueOf(resultValue);
            resultView = findViewById(R.id.zakatResultView);
            resultView.setText(resultText);
        }

        //Input that is empty or not a number cannot be parsed
    catch (NumberFormatException e) {

            e.printStackTrace();

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Layout for ZakatActivity
        setContentView(R.layout.activity_zakat);

        //Set zakatButton
        zakatButton = findViewById(R.id.zakatBut);

        //Set the EditText for user input
        zakatInput = findViewById(R.id.zakatText);

        //Set listener for ENTER keypress on the EditText
        zakatInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event triggers the calculation, so one Enter press does not
                // calculate twice; returning true consumes that key.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    calculateZakat();

                    return true;

                } else {

                    return false;

                }
            }
        });

        //Set listener for zakatButton
        zakatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                calculateZakat();

            }
        });
    }
}
