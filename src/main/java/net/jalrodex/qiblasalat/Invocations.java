/*
 * Shows the invocation screen by inflating its layout; it holds no other logic or state.
 */
package net.jalrodex.qiblasalat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Invocations extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invocation);
    }
}
