package compat;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat base every screen of the app extends. */
public class CompatActivity extends AppCompatActivity {
}
