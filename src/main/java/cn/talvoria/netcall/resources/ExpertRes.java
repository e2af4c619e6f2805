/*
 * Resolves image icons from symbolic keys: a static initializer loads the "expert" resource bundle
 * once, and getImageIcon maps a key to a classpath path through that bundle before loading it as
 * an ImageIcon.
 */
package cn.talvoria.netcall.resources;

import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class ExpertRes {

    private static PropertyResourceBundle bundle=null; 
    
    public final static String EXPERT_IMAGE= "EXPERT_IMAGE";
    
    public final static String LOOK_LEAVEWORD_IMAGE= "LOOK_LEAVEWORD_IMAGE";
    
    static ClassLoader classLoader=ExpertRes.class.getClassLoader();
    
    static{
        // The cast only succeeds when the bundle is backed by a properties file.
        bundle=(PropertyResourceBundle)ResourceBundle.getBundle("expert");
    }
    
    private ExpertRes(){}
    
    /**
     * Any failure, such as a key missing from the bundle, prints the key and returns null, so
     * callers must handle null.
     */
    public final static ImageIcon getImageIcon(String imageName){
        try{
            String imageURI=bundle.getString(imageName);
            URL imageURL=classLoader.getResource(imageURI);
            return new ImageIcon(imageURL);
        }catch (Exception e) {
            System.out.println(imageName + " not found.");
        }
        return null;
    }
    
    public static void main(String args[]){
        getImageIcon(EXPERT_IMAGE);
    }
    

}
