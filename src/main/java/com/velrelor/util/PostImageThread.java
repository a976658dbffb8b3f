/*
 * Uploads a user's nickname, id and picture path as a multipart POST on a worker thread, then
 * reports the outcome to a Handler. run() calls submit_Data, which builds the form fields, posts
 * them and works out an integer code. That code becomes the what of a single message to the
 * handler. It is ACCOUNT_EDIT when the server answers 200 with result "success", the raw HTTP
 * status for any other answer, and POST_IMG_FAILE when no status arrives.
 */
package com.velrelor.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostImageThread implements Runnable {
	private int responsecode=Const.POST_IMG_FAILE;
	private String nickname;
	private Handler handler;
	private int userid;
	private String picpath;
	private String url = com.velrelor.http.API.URL_HEAD_POST;

	public PostImageThread(int userid,String nickname,String picpath,Handler handler) {
		this.nickname = nickname;
		this.picpath = picpath;
		this.userid=userid;
		this.handler= handler;
		
	}

	@Override
	public void run() {
		// This blocks on the network, so run() has to execute off the main thread, where Android
		// refuses network calls.
		int resultformServer=submit_Data(userid, nickname, picpath);
		System.out.println("在run()方法中打印服务器端返回的数据" + handler);
		
		// Only what is set; the message carries no object, so the receiver gets just the code.
		Message msg=handler.obtainMessage();
		msg.what=resultformServer;
		handler.sendMessage(msg);
	}

	public int submit_Data(int userid,String nickname,String picpath) {
		System.out.println("在submit方法打印参数" + nickname + picpath);
		// 创建文本数据
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mainkey", Const.MAIN_KEY));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("userid", userid+""));
		params.add(new BasicNameValuePair("img", picpath));
		
		System.out.println("------开始调用HTTP，上传数据啦-------");
		HttpClient httpClient = new DefaultHttpClient();
		  // 创建请求上下文，可以在多个线程之间共享数据  
        HttpContext localContext = new BasicHttpContext();  
		HttpPost httpPost = new HttpPost(url);																			           
		try { 

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// Only a field named "image", ignoring case, is attached as a file. The four fields
			// built above, including "img", all go as UTF-8 text parts.
			for (int index = 0; index < params.size(); index++) {
				if (params.get(index).getName().equalsIgnoreCase("image")) {
					System.out.println("post - if");
					// 上传图片
					File file = new File(params.get(index).getValue());
					entity.addPart(params.get(index).getName(), new FileBody(
							file));

				} else {
					System.out.println("post - else");
					// 上传文本
					System.out.println("输出数据的值"+params.get(index).getName());
					entity.addPart(params.get(index).getName(),
							new StringBody(params.get(index).getValue(),
									Charset.forName("UTF-8")));

				}
			}

			System.out.println("post - done" + entity);
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost,localContext);
			// Any status is kept as the result. A 404 is posted as 404, and a 200 that does not
			// report success is posted as 200.
			responsecode=response.getStatusLine().getStatusCode();
			if (responsecode == 200) {
				String Response = EntityUtils.toString(response.getEntity());
				Log.d("Response:", Response);
				// json 解析
				JSONArray jsonarray = new JSONArray("[" + Response + "]");
				JSONObject jsonobject = jsonarray.getJSONObject(0);
				// 解析 msg
				String result = jsonobject.getString("result");
				String msg = jsonobject.getString("msg");
				System.out.println("返回的结果是：" + result+msg);

				// Example: 200 with {"result":"success","msg":"ok"} returns 71; 200 with
				// {"result":"fail","msg":"x"} returns 200.
				if (result.equals("success")) {
					 responsecode=Const.ACCOUNT_EDIT;
				}

			}

		} catch (Exception e) {
			System.out.println("上传出错啦！");
			e.printStackTrace();
		} finally {
			// The client is created per call and shut down here on every path.
			httpClient.getConnectionManager().shutdown();
		}

		return responsecode;
	}
}
