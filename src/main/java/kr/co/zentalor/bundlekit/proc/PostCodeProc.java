/*
 * Turns postcode search results from a remote source into PostEntity arrays. parseBack reads a
 * JSON array through NetUtil, and parse(urlStr, str) reads an HTML page and extracts entries with
 * HtmlCleaner and XPath. Both append the URL-encoded query to the base URL and pass each zipcode,
 * address and English address through parse(zipcode, address, addressEng). That method trims the
 * text, collapses whitespace and drops entries with no zipcode or address. Errors are printed, and
 * the entries collected so far are returned, so callers get an empty or partial array rather than
 * an exception.
 */
package kr.co.zentalor.bundlekit.proc;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import kr.co.zentalor.bundlekit.util.NetUtil;
import kr.co.zentalor.bundlekit.vo.PostEntity;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostCodeProc {
	public String decodeUTF(String str) {
		String result = "";
		try {
			// Decoding also turns "+" into a space: "a+b%20c" becomes "a b c". A malformed escape
			// such as "%zz" throws, and the input is then returned unchanged.
			result = URLDecoder.decode(str,"UTF-8");
		} catch (Exception e) {
			result = str;
		}
		return result;
	}
	
	public PostEntity[] parseBack(String urlStr,String str){
		ArrayList<PostEntity> list = new ArrayList<PostEntity>();
		String encodeStr = "";
		try {
			// Form-encodes the query as UTF-8, so "a b" becomes "a+b". If encoding fails, the raw
			// text is appended as is.
			encodeStr=URLEncoder.encode(str, "utf-8");
			System.out.println(str+" : "+encodeStr);

		} catch (Exception e) {
			encodeStr = str;
		}
		
		try{
			
			NetUtil net = new NetUtil();
			Hashtable ht = new Hashtable();
			// The query is appended directly, so urlStr must end where the query value belongs.
			ht.put("URL", urlStr+encodeStr);
			ht.put("ENODE","euc-kr");
			StringBuffer html = net.getHtml(ht);
			
			// The body must be a JSON array of objects. getString throws when a key is missing,
			// which ends the loop and keeps the entries already added.
			JSONArray jsonArr = new JSONArray(html.toString());
			for(int i=0;jsonArr.length()>i;i++){
				JSONObject json = jsonArr.getJSONObject(i);
				String tempZipcode = json.getString("zipcode");
				String tempAddress = json.getString("address");
				String tempAddressEng = json.getString("addressEng");
				// Only the address is URL-decoded; the zipcode and English address are used as
				// received.
				if(tempAddress!=null) tempAddress = decodeUTF(tempAddress);
				PostEntity obj = this.parse(tempZipcode, tempAddress, tempAddressEng);
				if(obj!=null)
					list.add(obj);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list.toArray(new PostEntity[0]);
	}
	
	public PostEntity[] parse(String urlStr,String str){
		ArrayList<PostEntity> list = new ArrayList<PostEntity>();
		String encodeStr = "";
		try {
			encodeStr=URLEncoder.encode(str, "utf-8");
			System.out.println(str+" : "+encodeStr);
		} catch (Exception e) {
			encodeStr = str;
		}
		
		InputStream in = null;
		try{
			// Uses the same query encoding and appending as parseBack.
			URL url = new URL(urlStr+encodeStr);
			in = url.openStream();   
			HtmlCleaner cleaner = new HtmlCleaner();	
			CleanerProperties props = cleaner.getProperties();
			props.setOmitComments(true);
			// Reads the stream as UTF-8 into a cleaned tag tree. With comments omitted,
			// commented-out markup cannot produce entries.
			TagNode node = cleaner.clean(in,"utf-8");
			
			// Matches each ul with this exact id. Every li inside it, at any depth, is treated as
			// one entry.
			String pathStr = "//ul[@id=\"zipcode-listBox\"]";
			Object[] objArray=node.evaluateXPath(pathStr);
			//ul list area
			for(int i=0;objArray.length>i;i++){
				TagNode listNode = (TagNode)objArray[i];
				
				//li area
				TagNode[] items=listNode.getElementsByName("li",true);
				for(int j=0;items.length>j;j++){
					TagNode item = items[j];
					//3개씩끊어서 읽기
					String tempZipcode = "";
					String tempAddress = "";
					String tempAddressEng = "";
					
					//<Span Class="zipcode" | "addr">값 추출
					TagNode[] spans=item.getElementsByName("span",true);
					for(int k=0;spans.length>k;k++){
						TagNode span = spans[k];
						// The class attribute must equal "zipcode" or "addr" exactly, so a value
						// like "addr main" does not match. A later matching span overwrites an
						// earlier one.
						if("zipcode".equals(span.getAttributeByName("class"))){
							tempZipcode = span.getText().toString();
						}else if("addr".equals(span.getAttributeByName("class"))){
							tempAddress = span.getText().toString();
						}
					}
					
					TagNode[] divs=item.getElementsByName("div",true);
					for(int k=0;divs.length>k;k++){
						TagNode div = divs[k];
						
						//div 텍스트를 영문주소로 사용 (마지막 div 값)
						tempAddressEng = div.getText().toString();
					}
					
					// An li with no div keeps an empty English address, and parse still accepts
					// it.
					PostEntity obj = this.parse(tempZipcode, tempAddress, tempAddressEng);
					if(obj!=null)
						list.add(obj);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				// Runs in finally so the connection stream is closed even when parsing throws.
				if(in!=null) in.close();
			}catch(Exception e){}
		}
		
		return list.toArray(new PostEntity[0]);
	}
	
	/**
	 * For ("  06000 ", "Seoul\n  Gangnam", null), the result has zipcode "06000", address "Seoul
	 * Gangnam" and English address "". A null English address is allowed, but a null zipcode or
	 * address gives null.
	 */
	public PostEntity parse(String zipcode, String address, String addressEng) {
		PostEntity entity = null;
		if(zipcode!=null&&address!=null){
			try{
				if(addressEng==null)
					addressEng= "";
//				clean
				zipcode = zipcode.trim();
				address = address.trim();
				addressEng = addressEng.trim();
				// Text that is blank after trimming gives null, and both callers skip null
				// entries.
				if(zipcode.length()==0||address.length()==0){
					return null;
				}
				// Line breaks are removed rather than replaced with spaces, so "a\nb" becomes
				// "ab". A tab becomes a space.
				address = address.replaceAll("\n|\r", "");
				address = address.replaceAll("\t", " ");
				// \p{Space} covers spaces, tabs and other ASCII whitespace, so any run of them
				// shrinks to one space.
				address = address.replaceAll("\\p{Space}{1,}" ," ");
				
				addressEng = addressEng.replaceAll("\n|\r", "");
				addressEng = addressEng.replaceAll("\t", " ");
				addressEng = addressEng.replaceAll("\\p{Space}{1,}" ," ");

				entity = new PostEntity();
				entity.setZipcode(zipcode);
				entity.setAddress(address);
				entity.setAddressEng(addressEng);
				
			}catch(Exception e){
				entity = null;
			}
		}else{
			entity = null;
		}
		return entity;
	}
	
}
