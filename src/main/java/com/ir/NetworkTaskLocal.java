/*
 * Background task that makes sure a local images list XML exists and that every image it names is
 * present on disk. If the list file is missing, it is downloaded on this worker thread. The list
 * is then parsed into ImageHolder entries. Each entry's file is downloaded if absent, and a
 * zero-length file is deleted so that a later run can fetch it again. Before execute, the caller
 * must set context, imagesFolder, imagesListFileName and imagesListFileNameAndPath. isRunning is
 * checked between steps, so clearing it stops the work at the next check.
 */
package com.ir;

import android.content.Context;
import android.os.AsyncTask;

import com.selnerix.FileUtil;
import com.selnerix.Out;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetworkTaskLocal extends AsyncTask<Void, Void, Void> {

    Context context;
    String userAgent, imagesFolder, imagesListFileName, imagesListFileNameAndPath;

	private static final String className = "NetworkTaskL";
	
	Boolean isRunning = true;

    @Override
    protected Void doInBackground(Void... o) {
        String file = imagesListFileNameAndPath;
        File fu = new File(file);

        // The existence test uses the full path, while the download call gets only the file name.
        // If the list is still missing afterwards, parseImagesList catches the failure and returns
        // an empty list.
        if (!fu.exists()) {
            Out.d("Starting downloading of images list.");
			
			new DownloadImageOkHttp3().startDownload(context, null, imagesListFileName, null, false, false, false);

        }

        if(!isRunning) return null;
			
        List<ImageHolder> images = parseImagesList(fu);

        if(!isRunning) return null;

        Out.d("Will check image list (" + images.size() + ")");


        for(ImageHolder imageName : images)
        {
            
            if(!isRunning) return null;

            // The local file name is the entry's name after FileUtil.removeExtension, resolved
            // inside imagesFolder.
            File  imageFile = new File(imagesFolder, FileUtil.removeExtension(imageName.name));

            if(!imageFile.exists())
            {
                Out.d("Downloading image " + imageName.name);
                new DownloadImageOkHttp3().startDownload(context, null, imageName.name, null, false, true, true);
            }

            // This check runs after any download attempt. Deleting an empty file means the next
            // run sees it as missing and retries it, rather than keeping a broken image.
            if(imageFile.exists() && imageFile.length() == 0) {
                Out.d(className + " -> Image " + imageName.name + " has size 0. Will be deleted");
                imageFile.delete();
            }

        }

        Out.d("Finished checking image list (" + images.size() + ")");
        return null;
    }
	
	private List<ImageHolder> parseImagesList(File fu)
	{
		final List<ImageHolder> list =  new ArrayList<ImageHolder>();

		FileInputStream stream = null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				// A parser that lacks this feature throws ParserConfigurationException. The
				// exception is ignored and parsing goes on with the parser's defaults.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
			}
			DocumentBuilder db = factory.newDocumentBuilder();

			stream = new FileInputStream(fu);
			Document doc = db.parse(stream);
			stream.close();
			// Each <image> element becomes one ImageHolder, filled from its name and size
			// children; other children are ignored. For example,
			// <name>a.png</name><size>120</size> gives name "a.png" and size 120. An empty element
			// has no first child, so the exception that follows falls into the catch.
			NodeList nl = doc.getElementsByTagName("image");
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i); 
				ImageHolder image = new ImageHolder();
				
				NodeList nl2 = node.getChildNodes();
				for(int ii = 0; ii < nl2.getLength(); ii++)
				{
					Node n = nl2.item(ii);
					if (n.getNodeName().equals("name")) {
						image.name = n.getFirstChild().getNodeValue();
					}
					if (n.getNodeName().equals("size")) {
						image.size = Integer.parseInt(n.getFirstChild().getNodeValue());
					}
					
				}
				
				// An entry is added even if it had no name child, in which case its name keeps the
				// ImageHolder default.
				list.add(image);
			}  
		
		}
		catch(Exception ex)
		{
			// A missing file, malformed XML or a non-numeric size all end up here. The stream is
			// closed and the list file is deleted, so a later run downloads a fresh copy.
			if(stream != null)
				try {
					stream.close();
				} catch (IOException e1) {
					Out.ex(ex);
				}
			
			try{
				if(!fu.exists())
					Out.d(className + ".parseImageList -> image list does not exist. " + fu.getAbsolutePath());
				else {
					if(fu.length() == 0) Out.d(className +".parseImageList -> image list is empty");

					Out.d(className + ".parseImageList -> deleting image list, may be corrupted. " + fu.getAbsolutePath());
				}

				fu.delete();
			}catch(Exception ex2){Out.ex(ex);}
			
			Out.ex(ex);
		}
		
		// If a failure happens partway, the entries parsed before it are still returned. If
		// nothing could be read, the list is empty.
		return list;		
	}

    @Override
    protected void onPostExecute(Void o) {
    }
}
