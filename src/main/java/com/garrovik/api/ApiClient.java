/*
 * Declares the HTTP calls made against a URI. Each call returns an ApiResponse holding the status,
 * the body or deserialized data, and any exception. Overloads that take a Class deserialize the
 * body into that type; the others keep the body as text. Bodies can be a JSONObject, a JSON
 * string, a File or an Object.
 */
package com.garrovik.api;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public interface ApiClient {
	public <T extends Serializable> ApiResponse<T> get(Uri uri, Class<T> dataClass);
	public <T extends Serializable> ApiResponse<T> delete(Uri uri, Class<T> dataClass);
	public <T extends Serializable> ApiResponse<T> get(Uri uri);
	public <T extends Serializable> ApiResponse<T> delete(Uri uri);
	public <T extends Serializable> ApiResponse<T> put(Uri uri, JSONObject data);
	public <T extends Serializable> ApiResponse<T> put(Uri uri, String jsonString);
	public <T extends Serializable> ApiResponse<T> put(Uri uri, JSONObject data, Class<T> dataClass);
	public <T extends Serializable> ApiResponse<T> put(Uri uri, String jsonString, Class<T> dataClass);
	/**
	 * ApiClientImpl accepts only a Pair of DbGson and Bitmap here, and sends it as a multipart
	 * form.
	 */
	public <T extends Serializable> ApiResponse<T> put(Uri uri, Object pairDbGsonBitmap);
	public <T extends Serializable> ApiResponse<T> post(Uri uri, JSONObject data);
	public <T extends Serializable> ApiResponse<T> post(Uri uri, JSONObject data, Class<T> dataClass);
	public <T extends Serializable> ApiResponse<T> post(Uri uri, String jsonString);
	public <T extends Serializable> ApiResponse<T> post(Uri uri, String jsonString, Class<T> dataClass);
	public <T extends Serializable> ApiResponse<T> post(Uri uri, File multipartData);
	public <T extends Serializable> ApiResponse<T> post(Uri uri);
	public <T extends Serializable> ApiResponse<T> post(Uri uri, Class<T> dataClass);

}
