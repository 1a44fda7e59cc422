package com.bravara.tvmosaic;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Loads a translation table from one of a fixed list of language XML files; a file is matched by
 * the language name or code given inside it, not by its file name.
 */
public abstract class LanguageBundle {

    private static final String FORMAT_ANY = "%s";

    private static final String ENGLISH_FILE = "en.xml";
    private static final String RUSSIAN_FILE = "ru.xml";
    private static final String CHINESE_FILE = "zh.xml";
    private static final String CZECH_FILE = "cs.xml";
    private static final String DANISH_FILE = "da.xml";
    private static final String GERMAN_FILE = "de.xml";
    private static final String SPANISH_FILE = "es.xml";
    private static final String FRENCH_FILE = "fr.xml";
    private static final String DUTCH_FILE = "nl.xml";
    private static final String POLISH_FILE = "pl.xml";
    private static final String PORTUGUESE_FILE = "pt.xml";
    private static final String SWEDISH_FILE = "sv.xml";
    private static final String UKRAINIAN_FILE = "uk.xml";
    private static final String SLOVENE_FILE = "sl.xml";
    private static final String ITALIAN_FILE = "it.xml";

    private String basePath = "";
    private String languageCode = "";
    private LocaleXmlParser parser = null;

    private ArrayList<String> fileNames = new ArrayList<>();

    public LanguageBundle() {
        fileNames.add( ENGLISH_FILE );
        fileNames.add( RUSSIAN_FILE );
        fileNames.add( CHINESE_FILE );
        fileNames.add( CZECH_FILE );
        fileNames.add( DANISH_FILE );
        fileNames.add( GERMAN_FILE );
        fileNames.add( SPANISH_FILE );
        fileNames.add( FRENCH_FILE );
        fileNames.add( DUTCH_FILE );
        fileNames.add( POLISH_FILE );
        fileNames.add( PORTUGUESE_FILE );
        fileNames.add( SWEDISH_FILE );
        fileNames.add( UKRAINIAN_FILE );
        fileNames.add( SLOVENE_FILE );
        fileNames.add( ITALIAN_FILE );
    }

    /**
     * Opens and parses every file until one matches the name, so each lookup parses up to all
     * fifteen files.
     */
    private String findFileName( String langName) {
        for (String name : fileNames) {
            LocaleXmlParser parser = openParser( basePath + name );
            if( parser != null && langName.equalsIgnoreCase(parser.name) ) {
                return name;
            }
        }
        return null;
    }

    /**
     * Gives null for a missing stream, a parse error or a file the parser marks as not valid.
     */
    private LocaleXmlParser openParser( String fullPath ) {
        LocaleXmlParser parser = null;
        try {
            InputStream stream = openStream( fullPath );
            parser = new LocaleXmlParser( stream, fullPath );
            if( parser.valid ) {
                return parser;
            }
        }
        catch (Exception ex)
        {
            //ignore exception
        }
        return null;
    }

    private String stripExtension( String fileName ) {
        // A file name without a dot makes substring throw.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    private String findLanguageName( String fileName ) {
        for (String name : fileNames) {
            LocaleXmlParser parser = openParser( basePath + name );
            if( parser != null && fileName.equalsIgnoreCase(parser.code) ) {
                return parser.name;
            }
        }
        return null;
    }

    protected abstract InputStream openStream(String fullPath);

    /**
     * Get list of available languages
     *
     * @return list of languages
     */
    public ArrayList<String> listLanguages()
    {
        ArrayList<String> langNames = new ArrayList<>();
        for (String name : fileNames) {
            LocaleXmlParser parser = openParser( basePath + name );
            // The check for duplicates keeps each language name once, even when several files give
            // the same name.
            if( parser != null && !langNames.contains( parser.name )) {
                langNames.add( parser.name );
            }
        }
        Collections.sort(langNames);
        return langNames;
    }

    /**
     * Set base folder path and language code
     *
     * @param basePath base folder
     * @param langName language name for selecting language
     * @return true if language supported
     */
    public boolean setBasePathAndLanguage( String basePath, String langName ) {
        // Adds a trailing separator to a path that is not empty; an empty path stays empty so
        // plain file names are used.
        this.basePath = basePath.length()>0&&!basePath.endsWith(File.separator)?
                basePath+File.separator:
                basePath;

        boolean res = selectLanguage( langName );
        if( res ){
            languageCode = langName;
        }

        return res;
    }

    /**
     * Get current language code
     *
     * @return current language code
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Set base folder path
     *
     * @param basePath base folder
     */
    public void setBasePath( String basePath ) {
        this.basePath = basePath.length()>0&&!basePath.endsWith(File.separator)?
                basePath+File.separator:
                basePath;
    }

    /**
     * Get base folder path
     *
     * @return base folder
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * Set current language
     *
     * @param langName language name for selecting language
     * @return true if language supported
     */
    public boolean selectLanguage( String langName ) {
        // parser is cleared first, so after a failed selection translate returns the keys
        // themselves.
        parser = null;
        boolean bSelected = false;
        try {
            // The argument is matched to the language name inside each file, not to a file name.
            String fileName = findFileName(langName);
            if(fileName != null){
                String fullPath = basePath + fileName;
                InputStream stream = openStream( fullPath );
                if(stream != null) {
                    parser = new LocaleXmlParser( stream, fullPath );
                    if(parser.valid){
                        languageCode = langName;
                        bSelected = true;
                    }
                }
            }
        } catch (Exception ex) {
            //ignore exception
        }
        return bSelected;
    }

    /**
     * Translates a key into a language value
     *
     * @param key translation key
     * @return translated text or the parameter itself, if key is not translatable
     */
    public String translate(String key) {
        String res = key;

        try {
            // A null parser throws here and is caught, so the key itself is returned.
            String val = parser.strings.get(key);
            if (val != null)
                res = val;
        }
        catch (Exception ex)
        {
            //ignore exception
        }

        return res;
    }

    /**
     * Get language locale
     *
     * @return locale of selected language
     */
    public Locale getLocale() {
        Locale l;
        try {
            // Uses the code from the loaded file, or languageCode when no file has been loaded.
            l = new Locale( String.format( FORMAT_ANY, parser.code ) );
        } catch (Exception ex) {
            l = new Locale( String.format( FORMAT_ANY, languageCode ));
        }
        return l;
    }

    /**
     * Get language code, the data filter sent to the server
     *
     * @return code of selected language, or of the device language when none is selected
     */
    public String getDataFilter() {
        return parser != null ? parser.code : Locale.getDefault().getLanguage();
    }

    /**
     * Detect the system language and return its language name
     *
     * @return detected language name
     */
    public String detectLanguage(){

        setBasePath( AppPaths.BASE_DIR );

        // Matched against the file name without its extension; for example a device language of
        // "de" selects "de.xml", and the language name is taken from that file.
        String langCode = Locale.getDefault().getLanguage();
        String langName = null;

        for (String name : fileNames) {
            name = stripExtension(name);
            Locale l = new Locale( name );
            if( langCode.equals( l.getLanguage() )){
                langName = findLanguageName( name );
                break;
            }
        }

        return langName;
    }


}
