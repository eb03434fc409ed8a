/*
 * Checks an XML file from the command line. main reads the file path and its options, then builds
 * an XMLCheck that holds an optional W3C XML Schema or RELAX NG file. check then parses the file
 * with a namespace-aware SAX parser. Validation, switched on only by --validate, is either DTD
 * validation when no schema file is given or validation against the given schema. Problems are
 * printed to standard output through MyErrorHandler, and a closing message is printed even when
 * parsing fails.
 */
package br.fendato.XMLCheck;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Check if a given xml file is well-formed(validated), and if not, 
 * where the error is
 */
public class XMLCheck {    
    /**
     * Paths to a W3C XML Schema and a RELAX NG schema; either may be null, and when both are set
     * check uses the XML Schema.
     */
    private final String schemaFile;
    private final String relaxFile;
    
    /**
     * Prints each reported problem with its location instead of throwing, so warnings and
     * recoverable errors do not stop the parse and several can be reported in one run.
     */
    private static class MyErrorHandler extends DefaultHandler {
        @Override
        public void warning(SAXParseException e) throws SAXException {
            System.out.println("Warning: ");
            printInfo(e);
        }

        @Override 
        public void error(SAXParseException e) throws SAXException {
            System.out.println("Error: ");
            printInfo(e);
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
           System.out.println("Fatal error: ");
           printInfo(e);
        }

        private void printInfo(SAXParseException e) {
            System.out.println("   Public ID: "+e.getPublicId());
            System.out.println("   System ID: "+e.getSystemId());
            System.out.println("   Line number: "+e.getLineNumber());
            System.out.println("   Column number: "+e.getColumnNumber());
            System.out.println("   Message: "+e.getMessage());
        }
    }

    private XMLCheck(final String schemaFile,
                     final String relaxFile) {
        this.schemaFile = schemaFile;
        this.relaxFile = relaxFile;
    }
    
    private void check(final boolean validate,
                       final String xml) 
                           throws MalformedURLException,
                        ParserConfigurationException,
                        SAXException, IOException {
        SchemaFactory schemaFactory;
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        
        if (xml == null) {
            throw new IllegalArgumentException("null xml");
        }
        
        if (schemaFile != null) {
            schemaFactory = 
                SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            // Turns off DTD validation, so XML Schema checking comes only from setSchema below;
            // without --validate the file is only checked for well-formedness.
            factory.setValidating(false);
        }
        else if (relaxFile != null) {
            schemaFactory = 
                SchemaFactory.newInstance("http://relaxng.org/ns/structure/1.0");
        }
        else {
            schemaFactory = null;
            // With no schema file, --validate means DTD validation.
            factory.setValidating(validate);
        }
        
        // A schema file given without --validate is never loaded or applied.
        if ((schemaFactory != null) && validate) {
            Schema schema = null;
            
            if (schemaFile != null) {
                schema = schemaFactory.newSchema (new File (schemaFile));
            }
            else if (relaxFile != null) {
                schema = schemaFactory.newSchema (new File (relaxFile));
            }
            else {
                schema = schemaFactory.newSchema();
            }
            
            factory.setSchema(schema);
        }        

        final SAXParser parser = factory.newSAXParser();        
        try {
            parser.parse(new File(xml), new MyErrorHandler());
        }
        catch (SAXException ex) {
            System.out.println("Error: " + ex.getMessage());
        }
        System.out.println("Parse/validation finished");
    }

    // Print a help screen.
    private static void usage() {
        System.err.println("usage: XMLCheck <xmlFile> <options>");
        System.err.println("    --validate");
        System.err.println("    [(--Schema=< file>|--relaxNG=< file>)]");
        // Exiting with status 1 ends the program here, so main never reads args[0] of an empty
        // array.
        System.exit(1);
    }
    
    public static void main(String[] args) throws Exception {
        
        // Check number of arguments.
        if (args.length < 1) {
            usage();
        }
        
        final String xmlFile = args[0];
        String schema = null;
        String relax = null;
        boolean validate = false;
        
        // Options start after the XML path. Unrecognised options are skipped, and a repeated
        // option keeps its last value.
        for (int index = 1; index < args.length; index++) {
            if (args[index].compareTo("--validate") == 0) {
               validate = true;
            }
            else if (args[index].startsWith("--Schema=")) {                
               // For "--Schema=a.xsd" this leaves "a.xsd"; an empty value leaves an empty path,
               // not null.
               schema = args[index].substring("--Schema=".length());
            }            
            else if (args[index].startsWith("--relaxNG=")) {                
               relax = args[index].substring("--relaxNG=".length());
            }
        }
        
        new XMLCheck(schema, relax).check(validate, xmlFile);
    }
}
