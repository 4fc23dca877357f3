/*
 * Shows a paged list of either broker or binary-option reviews, chosen by the isBroker argument,
 * with a search panel that swaps in a second list. The first page comes from the cache when one is
 * stored, otherwise from the network through executeRequest. Scrolling until the last row is fully
 * visible asks for the next page, checking the cache before the network. Two AsyncTask loaders
 * fetch a page, parse it with the shared mapper, cache non-search pages, then append to or create
 * the list's adapter and set an end flag when a page is short. Typing two or more characters
 * starts a fresh search, and onDestroy cancels every loader.
 */
package app.review.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.R;
import com.obvetec.activity.ReviewDetailActivity;
import com.obvetec.model.CacheItem;
import com.obvetec.model.template.BinaryOptionReview;
import com.obvetec.model.template.BrokerReview;
import com.obvetec.model.template.Review;
import com.obvetec.services.ApplicationLoader;

import app.adapter.BinaryOptionReviewAdapter;
import app.adapter.BrokerReviewAdapter;
import app.adapter.BrokerReviewAdapter2;
import app.network.ApiClient;
import app.network.ApiRequest;
import app.network.NetworkChecker;
import app.util.CacheStore;

import java.io.IOException;
import java.util.List;

public class ReviewListFragment extends Fragment {

	/**
	 * Read from the isRebate argument and passed to every adapter this fragment creates.
	 */
	public boolean rebateMode;
	public boolean brokerMode;
	/**
	 * Rows per page. It is also used to turn a list's row count into the next page number and to
	 * spot the last page.
	 */
	public int pageSize = 10;
	/**
	 * Set once a main-list page comes back with fewer than pageSize rows; from then on scrolling
	 * the main list loads nothing.
	 */
	public boolean listEnd = false;
	/**
	 * Same rule as listEnd for the search list, but cleared again on every edit of the search
	 * text.
	 */
	public boolean searchListEnd = false;

	public ListView rebateList;
	public ListView searchList;
	public View searchButton;
	public View loadingLayout;
	public View tryAgainLayout;
	public View searchLayout;
	public EditText searchField;
	/**
	 * One main-list loader and one search loader per mode. Their status decides whether another
	 * page may be requested, and onDestroy cancels them.
	 */
	public BinaryReviewLoader binaryLoadTask;
	public BrokerReviewLoader brokerLoadTask;
	public BinaryReviewLoader binarySearchTask;
	public BrokerReviewLoader brokerSearchTask;
	public ObjectMapper mapper;
	public CacheStore cache;
	public NetworkChecker networkChecker;
	public String languageCode;
	/**
	 * Optional; told when the search panel opens or closes.
	 */
	public SearchVisibilityListener searchListener;

	/**
	 * A cancelled loader skips its UI update, so no late result reaches the views of a destroyed
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(brokerLoadTask != null){
			brokerLoadTask.cancel(true);
		}

		if(binaryLoadTask != null){
			binaryLoadTask.cancel(true);
		}

		if(brokerSearchTask != null){
			brokerSearchTask.cancel(true);
		}

		if(binarySearchTask != null){
			binarySearchTask.cancel(true);
		}
	}

	/**
	 * Builds the views, wires search and paging, then shows the first page from the cache or
	 * starts loading it. The arguments must hold the isRebate and isBroker flags.
	 */
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// Inflate the layout for this fragment
		View rebateView = paramLayoutInflater.inflate(
				R.layout.fragment_rebate, paramViewGroup, false);

		mapper = new ObjectMapper();
		languageCode = "en";

		// Maps the app language to the code used in review URLs; any other language keeps "en".
		switch(ApplicationLoader.language){
		case "ar" :
			languageCode = "arabic";
			break;

		case "ka" :
			languageCode = "ge";
			break;

		case "ru" :
			languageCode = "ru";
			break;

		case "fr" :
			languageCode = "fr";
			break;
		}

		getActivity().getSharedPreferences("PFPref", Context.MODE_PRIVATE);

		loadingLayout = rebateView.findViewById(R.id.layLoading);
		tryAgainLayout = rebateView.findViewById(R.id.layTryAgain);

		searchList = (ListView)rebateView.findViewById(R.id.lstSearch);
		searchButton = rebateView.findViewById(R.id.imgSearch);
		searchLayout = rebateView.findViewById(R.id.laySearch);
		searchField = (EditText)rebateView.findViewById(R.id.etxtSearch);
		rebateView.findViewById(R.id.layDetail);

		// Switches to search mode: focuses the field, shows the keyboard, swaps the main list for
		// the search list and notifies the listener.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				searchField.requestFocus();
				setKeyboardVisible(true);

				searchButton.setVisibility(View.GONE);
				rebateList.setVisibility(View.GONE);
				searchList.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);

				if(searchListener != null){
					searchListener.onSearchVisibilityChanged(true);
				}
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence paramCharSequence,
									  int paramInt1, int paramInt2, int paramInt3) {
				// Every edit starts over. The end flag is cleared and earlier results are dropped,
				// then a search still running for the current mode is cancelled.
				searchListEnd = false;
				searchList.setAdapter(null);

				if(brokerMode){
					if(brokerSearchTask != null){
						if(brokerSearchTask.getStatus() != AsyncTask.Status.FINISHED){
							brokerSearchTask.cancel(true);
						}
					}

					// search starts at two characters
					if(paramCharSequence.length() < 2){
						loadingLayout.setVisibility(View.GONE);
					} else {
						// Asks for page 1 of forex results, using the whole text of the field as
						// the keyword.
						ApiRequest request = new ApiRequest();
						request.method = "GET";
						request.url = ApplicationLoader.signalApiUrl + "review/" + languageCode + "/search";
						request.params.put("page", "1");
						String size = String.valueOf(pageSize);
						request.params.put("size", size);
						request.params.put("brokerType", "forex");
						String keyWord = searchField.getText().toString();
						request.params.put("keyWord", keyWord);

						// Without a connection only a toast is shown, and no task is started.
						if(!networkChecker.isConnected()){
							Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
							return;
						}

						// The adapter was cleared above, so the loading layout is shown for every
						// new search.
						if(searchList.getAdapter() == null){
							loadingLayout.setVisibility(View.VISIBLE);
						}
						// The task is kept in the field so the next edit can cancel it. The true
						// flag marks it as a search, so its result is not cached and a short page
						// sets searchListEnd.
						brokerSearchTask = new BrokerReviewLoader(searchList, true);
						brokerSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request});
					}
				} else {
					if(binarySearchTask != null){
						if(binarySearchTask.getStatus() != AsyncTask.Status.FINISHED){
							binarySearchTask.cancel(true);
						}
					}

					// search starts at two characters
					if(paramCharSequence.length() < 2){
						loadingLayout.setVisibility(View.GONE);
					} else {
						// Same as the forex branch, but with brokerType binary and the binary
						// loader.
						ApiRequest request = new ApiRequest();
						request.method = "GET";
						request.url = ApplicationLoader.signalApiUrl + "review/" + languageCode + "/search";
						request.params.put("page", "1");
						String size = String.valueOf(pageSize);
						request.params.put("size", size);
						request.params.put("brokerType", "binary");
						String keyWord = searchField.getText().toString();
						request.params.put("keyWord", keyWord);

						if(!networkChecker.isConnected()){
							Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
							return;
						}

						if(searchList.getAdapter() == null){
							loadingLayout.setVisibility(View.VISIBLE);
						}
						binarySearchTask = new BinaryReviewLoader(searchList, true);
						binarySearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request});
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence paramCharSequence,
										  int paramInt1, int paramInt2, int paramInt3) {
			}

			@Override
			public void afterTextChanged(Editable paramEditable) {
			}
		});


		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// No more pages once a short search page has arrived or the list was never filled.
				if(searchListEnd){
					return;
				}

				// load the next page once the last row is fully visible
				if(searchList.getAdapter() != null && searchList.getCount() > 0){
		            // Both must hold: the last adapter row is the last visible position, and its
		            // bottom edge lies inside the list.
		            if(searchList.getLastVisiblePosition() == searchList.getAdapter().getCount()-1 &&
		                    searchList.getChildAt(view.getChildCount()-1).getBottom() <= searchList.getHeight()){

		            	// every row already fits on screen
		            	if((searchList.getLastVisiblePosition()-searchList.getFirstVisiblePosition())==searchList.getCount()-1) {
		            		return;
		            	}

		            	// A next page is requested only when a search task of this mode exists and
		            	// has FINISHED, so a search must have been typed first and only one page
		            	// loads at a time.
		            	if(brokerMode){
		            		if(brokerSearchTask != null){
		            			if(brokerSearchTask.getStatus() == AsyncTask.Status.FINISHED){
		            				ApiRequest request = new ApiRequest();
		            				request.method = "GET";
		            				request.url = ApplicationLoader.signalApiUrl + "review/" + languageCode + "/search";
		            				if(brokerMode){
		            					// Page number from the rows already held: 20 rows with
		            					// pageSize 10 gives 20 / 10 + 1 = page 3.
		            					String page = String.valueOf(((BrokerReviewAdapter2)searchList.getAdapter()).reviews.size() / pageSize + 1);
		            					request.params.put("page", page);
		            				} else {
		            					String page = String.valueOf(((BinaryOptionReviewAdapter)searchList.getAdapter()).reviews.size() / pageSize + 1);
		            					request.params.put("page", page);
		            				}
		            				String size = String.valueOf(pageSize);
		            				request.params.put("size", size);
		            				request.params.put("brokerType", "forex");
		            				String keyWord = searchField.getText().toString();
		            				request.params.put("keyWord", keyWord);

		            				if(!networkChecker.isConnected()){
		            					Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
		            					return;
		            				}

		            				// With the adapter already set, the loader appends this page
		            				// to the existing search results.
		            				brokerSearchTask = new BrokerReviewLoader(searchList, true);
		            				brokerSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request});
		            			}
		            		}
		            	} else {
		            		if(binarySearchTask != null){
		            			if(binarySearchTask.getStatus() == AsyncTask.Status.FINISHED){
		            				ApiRequest request = new ApiRequest();
		            				request.method = "GET";
		            				request.url = ApplicationLoader.signalApiUrl + "review/" + languageCode + "/search";
		            				if(brokerMode){
		            					String page = String.valueOf(((BrokerReviewAdapter2)searchList.getAdapter()).reviews.size() / pageSize + 1);
		            					request.params.put("page", page);
		            				} else {
		            					String page = String.valueOf(((BinaryOptionReviewAdapter)searchList.getAdapter()).reviews.size() / pageSize + 1);
		            					request.params.put("page", page);
		            				}
		            				String size = String.valueOf(pageSize);
		            				request.params.put("size", size);
		            				request.params.put("brokerType", "binary");
		            				String keyWord = searchField.getText().toString();
		            				request.params.put("keyWord", keyWord);

		            				if(!networkChecker.isConnected()){
		            					Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
		            					return;
		            				}

		            				binarySearchTask = new BinaryReviewLoader(searchList, true);
		            				binarySearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request});
		            			}
		            		}
		            	}
		            }
				}
			}
		});

		// Closing hides the panel but keeps the typed text and the loaded results.
		ImageView searchClose = (ImageView)rebateView.findViewById(R.id.imgCloseSearch);
		searchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});

		// The flags are read only after the listeners are wired, but before any request is built,
		// because the URLs below depend on brokerMode.
		Bundle args = getArguments();
		rebateMode = args.getBoolean("isRebate");
		brokerMode = args.getBoolean("isBroker");

		rebateList = (ListView) rebateView.findViewById(R.id.lstRebate);

		cache = new CacheStore(getActivity());
		networkChecker = new NetworkChecker(getActivity());

		final ApiRequest request = new ApiRequest();
		request.method = "GET";
		// For example, broker mode with "en" gives signalApiUrl + "review/broker/en/all", and
		// binary mode uses "binary/".
		request.url = ApplicationLoader.signalApiUrl + "review/"+ (brokerMode ? "broker/" : "binary/") + languageCode + "/all";
		request.params.put("page", "1");
		String size = String.valueOf(this.pageSize);
		request.params.put("size", size);

		// the first page is shown from the cache when available
		String cache = this.cache.load(request.url + "?" + request.buildQueryString());
		// A cached first page is shown without any network call. If it is shorter than pageSize,
		// the list is marked complete at once.
		if(cache != null){
			if(brokerMode){
				List<BrokerReview> reviews = null;
				try {
					// If parsing fails, reviews stays null, and then no adapter is set and no
					// request is made.
					reviews = mapper.readValue(cache, new TypeReference<List<BrokerReview>>(){});
				} catch (IOException e) {
					e.printStackTrace();
				}

				if(reviews != null){
					BrokerReviewAdapter2 adapter = new BrokerReviewAdapter2(getActivity(), reviews, rebateMode);
					adapter.listener = new BrokerReviewAdapter2.BrokerReviewClickListener() {
						@Override
						public void onReviewClick(BrokerReview b, boolean openDetail) {
							onReviewSelected(b, openDetail);
						}
					};
					rebateList.setAdapter(adapter);
					if(reviews.size() < pageSize){
						adapter.showEndOfList();
						listEnd = true;
					}
				}

			} else {
				List<BinaryOptionReview> reviews = null;
				try {
					reviews = mapper.readValue(cache, new TypeReference<List<BinaryOptionReview>>(){});
				} catch (IOException e) {
					e.printStackTrace();
				}

				if(reviews != null){
					BinaryOptionReviewAdapter adapter = new BinaryOptionReviewAdapter(getActivity(), reviews, rebateMode);
					adapter.listener = new BinaryOptionReviewAdapter.BinaryOptionReviewClickListener() {
						@Override
						public void onReviewClick(BinaryOptionReview b, boolean openDetail) {
							onReviewSelected(b, openDetail);
						}
					};
					rebateList.setAdapter(adapter);
					if(reviews.size() < pageSize){
						adapter.showEndOfList();
						listEnd = true;
					}
				}
			}
		} else {
			// With no cache and no connection, a try-again button reissues the same first-page
			// request when it is tapped.
			if(!networkChecker.isConnected()){
				tryAgainLayout.setVisibility(View.VISIBLE);
				tryAgainLayout.findViewById(R.id.txtTryAgain).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tryAgainLayout.setVisibility(View.GONE);
						executeRequest(request);
					}
				});
			} else {
				// The loader hides this layout again in onPostExecute, whether it succeeds or
				// fails.
				loadingLayout.setVisibility(View.VISIBLE);
				executeRequest(request);
			}
		}

		rebateList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(listEnd){
					return;
				}

				// load the next page once the last row is fully visible
				if(rebateList.getAdapter() != null && rebateList.getCount() > 0){
		            if(rebateList.getLastVisiblePosition() == rebateList.getAdapter().getCount()-1 &&
		            		rebateList.getChildAt(view.getChildCount()-1).getBottom() <= rebateList.getHeight()){

		            	// only one page request at a time
		            	boolean flag = true;
		            	// The busy check uses the main-list loader of the current mode; a null
		            	// task counts as idle.
		            	if(brokerMode){
		            		if(brokerLoadTask != null){
			            		if(brokerLoadTask.getStatus() != AsyncTask.Status.FINISHED){
			            			flag = false;
			            		}
			            	}
		            	} else {
	            			if(binaryLoadTask != null){
			            		if(binaryLoadTask.getStatus() != AsyncTask.Status.FINISHED){
			            			flag = false;
			            		}
			            	}
		            	}

		            	if(flag){
		            		ApiRequest request = new ApiRequest();
		            		request.method = "GET";
		            		request.url = ApplicationLoader.signalApiUrl + "review/"+ (brokerMode ? "broker/" : "binary/") + languageCode + "/all";

		            		// The page follows from rows held: 10 rows with pageSize 10 gives page
		            		// 2, so a cached page 2 would be looked up next.
		            		String size = String.valueOf(pageSize);
		            		request.params.put("size", size);

		                    if(brokerMode){
		                    	String page = String.valueOf(((BrokerReviewAdapter2)rebateList.getAdapter()).reviews.size() / pageSize + 1);
		    					request.params.put("page", page);
		                    } else {
		                    	String page = String.valueOf(((BinaryOptionReviewAdapter)rebateList.getAdapter()).reviews.size() / pageSize + 1);
		    					request.params.put("page", page);
		                    }

		                    // Each page is cached under its own address. A cached page is
		                    // appended at once, with no network call.
		                    String cache = ReviewListFragment.this.cache.load(request.url + "?" + request.buildQueryString());
		                    if(cache != null){
		                    	if(brokerMode){
		                    		List<BrokerReview> reviews = null;
		            		        try {
		            		            reviews = mapper.readValue(cache, new TypeReference<List<BrokerReview>>(){});
		            		        } catch (IOException e) {
		            		            e.printStackTrace();
		            		        }

		            		        // Rows are appended only if the list already has an adapter
		            		        // and the cached text parsed.
		            		        if(rebateList.getAdapter() != null && reviews != null){
		            		        	BrokerReviewAdapter2 adapter = (BrokerReviewAdapter2)rebateList.getAdapter();
		                                adapter.reviews.addAll(reviews);
		                                adapter.notifyDataSetChanged();
		                                // A short cached page ends paging exactly like a short
		                                // page from the network.
		                                if(reviews.size() < pageSize){
		                                	adapter.showEndOfList();
		                                	listEnd = true;
		                                }
		            		        }
		                    	} else {
		                    		List<BinaryOptionReview> binaryOptionReviews = null;
		            		        try {
		            		        	binaryOptionReviews = mapper.readValue(cache, new TypeReference<List<BinaryOptionReview>>(){});
		            		        } catch (IOException e) {
		            		            e.printStackTrace();
		            		        }

		            		        if(rebateList.getAdapter() != null && binaryOptionReviews != null){
		            		        	BinaryOptionReviewAdapter adapter = (BinaryOptionReviewAdapter)rebateList.getAdapter();
		                                adapter.reviews.addAll(binaryOptionReviews);
		                                adapter.notifyDataSetChanged();
		                                if(binaryOptionReviews.size() < pageSize){
		                                	adapter.showEndOfList();
		                                	listEnd = true;
		                                }
		            		        }
		                    	}

		                    } else {
		                        // When offline, only a toast is shown; the next scroll event
		                        // checks again.
		                        if(!networkChecker.isConnected()){
		                            Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
		                            return;
		                        }
		                        // The request goes to the main list through executeRequest, which
		                        // also stores the task that the busy check above reads.
		                        executeRequest(request);
		                    }
		            	}
		            }
				}
			}
		});

		return rebateView;
	}

	/**
	 * Restores the main list, hides the loading layout and keyboard, and notifies the listener.
	 */
	public void closeSearch(){
		searchLayout.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		rebateList.setVisibility(View.VISIBLE);
		searchList.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		setKeyboardVisible(false);

		if(searchListener != null){
			searchListener.onSearchVisibilityChanged(false);
		}
	}

	// opens the review details, or the broker's site when openDetail is false
	public void onReviewSelected(Review review, boolean openDetail) {
		if(!openDetail){
			// An empty visit URL does nothing.
			if(!review.getVisitUrl().isEmpty()){
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(review.getVisitUrl()));
				startActivity(i);
			}
		}else{

			// The detail activity receives the review itself and whether it is a broker review.
			Bundle bundle = new Bundle();
			bundle.putSerializable("review", review);
			if(review instanceof  BrokerReview){
				bundle.putBoolean("isBroker", true);
			}else{
				bundle.putBoolean("isBroker", false);
			}

			Intent intent;
			intent = new Intent(getActivity(), ReviewDetailActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Acts on the view that has focus. It does nothing when the fragment is detached or when no
	 * view has focus.
	 */
	public void setKeyboardVisible(boolean flag) {

		if(!isAdded()){
			return;
		}

		View view = getActivity().getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (view != null) {
			if (flag)
				imm.showSoftInput(view, 0);
			else
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Called with true when the search panel opens and false when it closes.
	 */
	public interface SearchVisibilityListener {

		void onSearchVisibilityChanged(boolean visible);

	}

	/**
	 * Always loads into the main list as a non-search request, and stores the task in the mode's
	 * load field so scroll paging can see that it is busy.
	 */
	public final void executeRequest(ApiRequest request) {
		if(brokerMode){
			brokerLoadTask = new BrokerReviewLoader(this.rebateList, false);
			brokerLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request});
		} else {
			binaryLoadTask = new BinaryReviewLoader(this.rebateList, false);
			binaryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request});
		}
	}

	/**
	 * Fetches one page of binary-option reviews in the background and applies it to the given list
	 * on the UI thread. The isSearch flag decides caching and which end flag a short page sets.
	 */
	public class BinaryReviewLoader extends AsyncTask {

		public List<BinaryOptionReview> reviews;
		public ListView listView;
		public boolean isSearch = false;

		public final ReviewListFragment fragment = ReviewListFragment.this;

		public BinaryReviewLoader(ListView listView, boolean isSearch) {
			super();
			this.listView = listView;
			this.isSearch = isSearch;
		}

		@Override
		public Object doInBackground(Object... params) {
			ApiRequest[] requests = (ApiRequest[]) params;
			ApiClient client = new ApiClient(getActivity(), 10);

			// A null reply and a JSON parse error both end as a null result, which shows the
			// no-internet toast.
			String json = client.sendRequest(requests[0]);
			if (json != null) {
				try {
					reviews = mapper.readValue(json, new TypeReference<List<BinaryOptionReview>>(){});
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				// search results are not cached
				if(reviews.size() > 0 && !isSearch){
					// Only non-empty pages are stored. Each is keyed by the full URL with its
					// query, the same key the fragment loads from.
					cache.save(new CacheItem(requests[0].url + "?" + requests[0].buildQueryString(), json, "review", "2"));
				}

				// Any non-null result means success; the parsed rows stay in the reviews field for
				// onPostExecute.
				return "0";
			} else {
				return null;
			}
		}

		@Override
		public void onPostExecute(Object result) {
			// A cancelled task changes no views or flags.
			if (this.isCancelled()) {
				return;
			}

			// Hidden before the result is checked, so a failure also clears the loading state.
			loadingLayout.setVisibility(View.GONE);

			if (result == null) {
				// The toast needs an attached fragment for getString.
				if(isAdded()){
					Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
				}
			} else {
				// An existing adapter gets the rows appended. Otherwise this page becomes the
				// first page of a new adapter.
				if(listView.getAdapter() != null){
					BinaryOptionReviewAdapter adapter = (BinaryOptionReviewAdapter)listView.getAdapter();
					adapter.reviews.addAll(reviews);
					adapter.notifyDataSetChanged();
				} else {
					BinaryOptionReviewAdapter adapter = new BinaryOptionReviewAdapter(getActivity(), reviews, rebateMode);
					adapter.listener = new BinaryOptionReviewAdapter.BinaryOptionReviewClickListener() {
						@Override
						public void onReviewClick(BinaryOptionReview review, boolean openDetail) {
							onReviewSelected(review, openDetail);
						}
					};
					listView.setAdapter(adapter);
				}

				// a short page means there is nothing more to load
				if(reviews.size() < pageSize){
					((BinaryOptionReviewAdapter)listView.getAdapter()).showEndOfList();
					// Sets the flag of the list this task serves, so search and main paging stop
					// on their own.
					if(isSearch){
						searchListEnd = true;
					} else {
						listEnd = true;
					}
				}
			}
		}
	}

	/**
	 * Works like BinaryReviewLoader, but for broker reviews shown through BrokerReviewAdapter2.
	 * Its cache items use "1" where the binary loader uses "2".
	 */
	public class BrokerReviewLoader extends AsyncTask {

		public List<BrokerReview> reviews;
		public ListView listView;
		public boolean isSearch = false;

		public final ReviewListFragment fragment = ReviewListFragment.this;

		public BrokerReviewLoader(ListView listView, boolean isSearch) {
			super();
			this.listView = listView;
			this.isSearch = isSearch;
		}

		@Override
		public Object doInBackground(Object... params) {
			ApiRequest[] requests = (ApiRequest[]) params;
			ApiClient client = new ApiClient(getActivity(), 10);

			String json = client.sendRequest(requests[0]);
			if (json != null) {
				try {
					reviews = mapper.readValue(json, new TypeReference<List<BrokerReview>>(){});
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				// search results are not cached
				if(reviews.size() > 0 && !isSearch){
					// Non-empty main-list pages are cached under the same URL-plus-query key that
					// the fragment reads.
					cache.save(new CacheItem(requests[0].url + "?" + requests[0].buildQueryString(), json, "review", "1"));
				}

				return "0";
			} else {
				return null;
			}
		}

		@Override
		public void onPostExecute(Object result) {
			if (this.isCancelled()) {
				return;
			}

			loadingLayout.setVisibility(View.GONE);

			// Unlike the binary loader, this one shows the toast without first checking that the
			// fragment is attached.
			if (result == null) {
				Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
			} else {
				// Appends to an existing adapter, or makes this page the first page of a new one.
				if(listView.getAdapter() != null){
					BrokerReviewAdapter2 adapter = (BrokerReviewAdapter2)listView.getAdapter();
					adapter.reviews.addAll(reviews);
					adapter.notifyDataSetChanged();
				} else {
					BrokerReviewAdapter2 adapter = new BrokerReviewAdapter2(getActivity(), reviews, rebateMode);
					adapter.listener = new BrokerReviewAdapter2.BrokerReviewClickListener() {
						@Override
						public void onReviewClick(BrokerReview review, boolean openDetail) {
							onReviewSelected(review, openDetail);
						}
					};
					listView.setAdapter(adapter);
				}

				// a short page means there is nothing more to load
				if(reviews.size() < pageSize){
					((BrokerReviewAdapter2)listView.getAdapter()).showEndOfList();
					// A short page stops paging of only the list this task serves.
					if(isSearch){
						searchListEnd = true;
					} else {
						listEnd = true;
					}
				}
			}
		}
	}

}
