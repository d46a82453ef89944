/*
 * Turns a string into a list whose first element is an IPv4 address found in it, or null. That
 * element is followed by the rest of the text, either split on delimiter characters or kept whole.
 * Four flags and a delimiter list choose the path, and they are set through the constructors or
 * chainable setters. Special characters may first become spaces, and the first dotted-quad address
 * is searched for when extraction or prioritization is on. Every occurrence of that address is
 * then removed from the text. When not tokenizing, prioritization puts the address back in front
 * of the remaining text.
 */
package zml.lib.measures.similarity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Preprocess{

     private boolean omitSpecialCharacters;
     private boolean tokenize;
     private boolean prioritizeIP;
     private boolean extractIP;
     private ArrayList<String> delimiters;

    /**
     * By default the text is split on hyphen, underscore, colon and space, and an address is
     * searched for.
     */
    public Preprocess(){
         omitSpecialCharacters = false;
         tokenize = true;
         prioritizeIP = false;
         extractIP = true;
         delimiters = new ArrayList<>(Arrays.asList("-", "_", ":", " "));
    }
    public Preprocess(boolean omit_specialCharacters, boolean tokenize, boolean prioritize_ip, boolean extract_ip,
             ArrayList<String> delimiters){
         this.omitSpecialCharacters = omit_specialCharacters;
         this.tokenize = tokenize;
         this.prioritizeIP = prioritize_ip;
         this.extractIP = extract_ip;
         this.delimiters = delimiters;
        
    }

     public ArrayList<String> preprocess(String input) {

        if (omitSpecialCharacters) {
            // Each run of characters other than letters, digits and dots becomes one space, so
            // dotted addresses survive.
            input = input.replaceAll("[^a-zA-Z0-9.]+", " ");
        }

        ArrayList<String> sList = new ArrayList<>();

        boolean ipPending = true;
        // Matches four dot-separated octets, each from 0 to 255, and only the first match is used.
        Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
        String ip = null;

        if (tokenize) {

            if (extractIP || prioritizeIP) {

            	ip = null;
            	
            	Matcher matcher = pattern.matcher(input);
            	if(matcher.find()) {
            		ip = matcher.group(0);
            	}
            	
            	ipPending = true;
                if (ip == null) {
                    sList.add(ip);
                    // The delimiters are joined into one character class, quoted so each character
                    // is taken literally; the defaults match as "[-_: ]+".
                    Collections.addAll(sList, input.split("[" + Pattern.quote(String.join("", delimiters)) + "]+"));
                    ipPending = false;
                }
                
                if ((extractIP || prioritizeIP) && ipPending) {
                	
                    sList.add(ip);
                    input = input.replace(ip, "");
                    Collections.addAll(sList, input.split("[" + Pattern.quote(String.join("", delimiters)) + "]+"));

                    ipPending = false;

                }
            } else {
                // A null first element keeps the address slot in place when no search is made.
                sList.add(null);
                Collections.addAll(sList, input.split("[" + Pattern.quote(String.join("", delimiters)) + "]+"));
            }
        } else {

            if (extractIP || prioritizeIP) {

            	ip = null;
            	Matcher matcher = pattern.matcher(input);
            	if(matcher.find()) {
            		ip = matcher.group(0);
            	}
            	
            	// Only one of the following branches runs, because each one clears ipPending. With
            	// both flags on, the prioritize-and-extract branch wins.
            	ipPending = true;
            	if (ip == null) {
                    sList.add(ip);
                    sList.add(input);
                    ipPending = false;
                }

                if (prioritizeIP && extractIP && ipPending) {
                    sList.add(ip);
                    input = input.replace(ip, "");
                    sList.add(ip + " " + input);
                    ipPending = false;
                }

                if (prioritizeIP && ipPending) {
                    sList.add(null);
                    input = input.replace(ip, "");
                    sList.add(ip + " " + input);
                    ipPending = false;
                }

                if (extractIP && ipPending) {
                    sList.add(ip);
                    input = input.replace(ip, "");
                    sList.add(input);
                    ipPending = false;
                }

                
            } else {
                sList.add(null);
                sList.add(input);
            }
        }      

        return sList;
    }

    
	/**
	 * Returns the stored list itself, so changes to it affect later splits.
	 */
	public ArrayList<String> getDelimiters() {
		return  delimiters;
	}
	
	/**
	 * The list is stored as given, and an empty list yields an empty bracket expression in the
	 * split pattern.
	 */
	public Preprocess setDelimiters(ArrayList<String> delimiters) {
		this.delimiters = delimiters;
		return this;
	}

	public boolean getOmitSpecialCharacters() {
		return omitSpecialCharacters;
	}

	public Preprocess setOmitSpecialCharacters(boolean omitSpecialCharacters) {
		this.omitSpecialCharacters = omitSpecialCharacters;
		return this;
	}
	

	public boolean getTokenize() {
		return tokenize;
	}

	public Preprocess setTokenize(boolean tokenize) {

		this.tokenize = tokenize;
		return this;
	}
	
	public boolean getPrioritizeIP() {
		
		return prioritizeIP;
	}

	public Preprocess setPrioritizeIP(boolean prioritizeIP) {
		this.prioritizeIP = prioritizeIP;
		return this;
	}	
	
	public boolean getExtractIP() {
		
		return extractIP;
	}

	public Preprocess setExtractIP(boolean extractIP) {
		
		this.extractIP = extractIP;
		return this;
	}
    
}
