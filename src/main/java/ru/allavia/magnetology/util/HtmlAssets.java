package ru.allavia.magnetology.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.io.InputStream;

public class HtmlAssets {
    /**
     * Reads an HTML template from the assets, fills its %n$s places with the arguments and returns
     * it as styled text. A template that can't be read gives empty text.
     */
    public static Spanned loadHtml(Context context, String name, String... args) {
        String html = "";
        try {
            InputStream inputStream = context.getAssets().open(name);
            String template = Utils.readStream(inputStream);
            inputStream.close();
            html = String.format(template, (Object[]) args);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Html.fromHtml(html);
    }
}
