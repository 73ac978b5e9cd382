/*
 * Wraps a URL string, keeps its own copy in url, and overrides c() to return that URL with its
 * token and e query parameters removed. As a result, URLs that differ only in those two values
 * give the same string.
 */
package glide.config;

import c.b.a.n.n.g_2;

public class SignedUrl extends g_2 {
    public String url;
    public SignedUrl(String s){
        super(s);
        url = s;
    }

    /**
     * Returns the url with its token and e query parameters removed.
     */
    @Override
    public String c(){
        String find;
        String key ="";
        if(url.indexOf("?token=")>=0){
            find = "?token=";
        }else {
            find = "&token=";
        }

        int i =url.indexOf(find);
        if(i!=-1){
            // start skips the leading ? or &, and the cut keeps the trailing &. For example,
            // ?token=abc&e=5&x=1 gives the key token=abc&, which leaves ?e=5&x=1.
            int start = i+1;
            int end = url.indexOf("&",start);
            if(end!=-1){
                key = url.substring(start,end+1);
            }else {
                // When the parameter comes last, the cut starts at i, so its separator is removed
                // as well: a?b=1&token=abc becomes a?b=1.
                key = url.substring(i);
            }
        }
        String result = url.replace(key,"");

        // The same cut is repeated for e on the already stripped text, so ?e=5&x=1 becomes ?x=1.
        if(result.indexOf("?e=")<0){
            find = "&e=";
        }else {
            find = "?e=";
        }

        key = "";
        i = result.indexOf(find);
        if(i!=-1){
            int start = i+1;
            int end = result.indexOf("&",start);
            if(end!=-1){
                key = result.substring(start,end+1);
            }else {
                key = result.substring(i);
            }
        }
        return result.replace(key,"");
    }

}
