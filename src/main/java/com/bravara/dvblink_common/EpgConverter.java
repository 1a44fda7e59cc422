/*
 * Turns a dvblink_epg XML tree into an EpgResponse by hand instead of through field mapping.
 * unmarshal treats each child of the root as one program, reads that program's own children by
 * element name into a new Program2, and appends it to the response. Numbers and flags are parsed
 * field by field with a fallback value for bad text, and element names the method does not know
 * are skipped. EpgResponse names this class in its XStreamConverter annotation, which is how
 * XStream reaches it for that type.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Holds no state, so one instance can serve any number of reads; all progress lives in the reader
 * passed to unmarshal.
 */
public class EpgConverter implements Converter {

    /**
     * Uses equals rather than isAssignableFrom, so only EpgResponse itself is claimed and a
     * subclass would not reach this converter.
     */
    @Override
    public boolean canConvert(Class type) {
        return type.equals(EpgResponse.class);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {

    }

    /**
     * The reader arrives on the root element. The two loops consume all of its children and leave
     * the reader back on the root, and the matching moveDown and moveUp calls are what keep that
     * true.
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Built with new, so the programs list starts empty and the result has programCount 0 when
        // the root has no children.
        EpgResponse epgResponse = new EpgResponse();

        String node;
        // Outer loop, one pass per direct child of the root. That child's element name is never
        // checked, so any element found here becomes a Program2, not only one named program.
        while (reader.hasMoreChildren()) {
            reader.moveDown();

            // A fresh object for each child, so values from one program cannot carry over into the
            // next. A field whose element is absent keeps whatever value Program2 gives it on
            // construction.
            Program2 program = new Program2();
            // Inner loop, one pass per field element of the current program. Each moveDown here
            // must be matched by the moveUp at the end of the pass; otherwise the next
            // hasMoreChildren call would test the wrong level and the two loops would drift out of
            // step.
            while(reader.hasMoreChildren()) {
                reader.moveDown();

                // A chain of equals tests on the tag name in which the first match wins. If the
                // same tag appears twice, the later value overwrites the earlier one. An unknown
                // tag matches nothing and falls straight through to moveUp, so extra elements do
                // not stop parsing.
                node = reader.getNodeName();
                // Text fields are stored exactly as the reader returns them, with no trimming or
                // other checks.
                if (node.equals("program_id"))
                    program.programId = reader.getValue();
                else
                if (node.equals("is_series"))
                    try {
                        // Boolean.parseBoolean returns true only for the text true in any letter
                        // case, and false for everything else, including 1, yes, blank or null.
                        // For example, TRUE gives true and 1 gives false.
                        program.series = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.series = false;
                    }
                else
                if (node.equals("is_record"))
                    try {
                        program.record = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.record = false;
                    }
                else
                if (node.equals("is_repeat_record"))
                    try {
                        program.repeatRecord = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.repeatRecord = false;
                    }
                else
                if (node.equals("is_record_conflict"))
                    try {
                        program.recordConflict = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catAdult = false;
                    }
                else
                if (node.equals("name"))
                    program.name = reader.getValue();
                else
                if (node.equals("short_desc"))
                    program.shortDesc = reader.getValue();
                else
                if (node.equals("start_time"))
                    try {
                        // Integer.parseInt accepts only an optional sign and decimal digits.
                        // Surrounding spaces, a decimal point, empty text, or a value outside int
                        // range (above 2147483647) throw NumberFormatException, and the catch
                        // stores 0. For example, 1400000000 is kept, while 1400000000.5 becomes 0.
                        program.startTime = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.startTime = 0;
                    }
                else
                if (node.equals("duration"))
                    try {
                        // Uses the same fallback, so a stored 0 can mean either a real zero or
                        // text that could not be parsed; the result does not record which.
                        program.duration = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.duration = 0;
                    }
                else
                if (node.equals("subname"))
                    program.subname = reader.getValue();
                else
                if (node.equals("language"))
                    program.language = reader.getValue();
                else
                if (node.equals("actors"))
                    program.actors = reader.getValue();
                else
                if (node.equals("directors"))
                    program.directors = reader.getValue();
                else
                if (node.equals("writers"))
                    program.writers = reader.getValue();
                else
                if (node.equals("producers"))
                    program.producers = reader.getValue();
                else
                if (node.equals("guests"))
                    program.guests = reader.getValue();
                else
                if (node.equals("categories"))
                    program.categories = reader.getValue();
                else
                if (node.equals("image"))
                    program.image = reader.getValue();
                else
                if (node.equals("year"))
                    try {
                        // year, episode_num, season_num, stars_num and starsmax_num below all
                        // follow the same int rule, with 0 on failure.
                        program.year = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.year = 0;
                    }
                else
                if (node.equals("episode_num"))
                    try {
                        program.episodeNum = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.episodeNum = 0;
                    }
                else
                if (node.equals("season_num"))
                    try {
                        program.seasonNum = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.seasonNum = 0;
                    }
                else
                if (node.equals("stars_num"))
                    try {
                        program.starsNum = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.starsNum = 0;
                    }
                else
                if (node.equals("starsmax_num"))
                    try {
                        program.starsMaxNum = Integer.parseInt(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.starsMaxNum = 0;
                    }
                else
                if (node.equals("hdtv"))
                    try {
                        // hdtv, premiere, repeat and each cat_ flag that follows are read with the
                        // same rule as is_series: true only for the text true.
                        program.hdtv = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.hdtv = false;
                    }
                else
                if (node.equals("premiere"))
                    try {
                        program.premiere = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.premiere = false;
                    }
                else
                if (node.equals("repeat"))
                    try {
                        program.repeat = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.repeat = false;
                    }
                else
                if (node.equals("cat_action"))
                    try {
                        program.catAction = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catAction = false;
                    }
                else
                if (node.equals("cat_comedy"))
                    try {
                        program.catComedy = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catComedy = false;
                    }
                else
                if (node.equals("cat_documentary"))
                    try {
                        program.catDocumentary = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catDocumentary = false;
                    }
                else
                if (node.equals("cat_drama"))
                    try {
                        program.catDrama = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catDrama = false;
                    }
                else
                if (node.equals("cat_educational"))
                    try {
                        program.catEducational = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catEducational = false;
                    }
                else
                if (node.equals("cat_horror"))
                    try {
                        program.catHorror = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catHorror = false;
                    }
                else
                if (node.equals("cat_kids"))
                    try {
                        program.catKids = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catKids = false;
                    }
                else
                if (node.equals("cat_movie"))
                    try {
                        program.catMovie = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catMovie = false;
                    }
                else
                if (node.equals("cat_music"))
                    try {
                        program.catMusic = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catMusic = false;
                    }
                else
                if (node.equals("cat_news"))
                    try {
                        program.catNews = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catNews = false;
                    }
                else
                if (node.equals("cat_reality"))
                    try {
                        program.catReality = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catReality = false;
                    }
                else
                if (node.equals("cat_romance"))
                    try {
                        program.catRomance = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catRomance = false;
                    }
                else
                if (node.equals("cat_scifi"))
                    try {
                        program.catScifi = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catScifi = false;
                    }
                else
                if (node.equals("cat_serial"))
                    try {
                        program.catSerial = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catSerial = false;
                    }
                else
                if (node.equals("cat_soap"))
                    try {
                        program.catSoap = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catSoap = false;
                    }
                else
                if (node.equals("cat_special"))
                    try {
                        program.catSpecial = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catSpecial = false;
                    }
                else
                if (node.equals("cat_sports"))
                    try {
                        program.catSports = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catSports = false;
                    }
                else
                if (node.equals("cat_thriller"))
                    try {
                        program.catThriller = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catThriller = false;
                    }
                else
                if (node.equals("cat_adult"))
                    try {
                        program.catAdult = Boolean.parseBoolean(reader.getValue());
                    }catch(NumberFormatException e) {
                        program.catAdult = false;
                    }

                // Steps back from the field element to the program element, pairing with the
                // moveDown at the top of the inner loop.
                reader.moveUp();
            }
            // Added only after all of the program's children are read, so the response never holds
            // a half-filled program, and programs keep their document order.
            epgResponse.addProgram(program);

            // Returns to the root so the outer hasMoreChildren looks at the next sibling.
            reader.moveUp();
        }

        // The context is never used, so no nested object is handed to another converter;
        // everything is read as flat text.
        return epgResponse;
    }

}
