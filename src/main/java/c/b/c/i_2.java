package c.b.c;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The name some screens' decompiled code gives the support-library activity base they extend
 * (AppCompatActivity); it adds nothing of its own.
 */
public class i_2 extends AppCompatActivity {
}
