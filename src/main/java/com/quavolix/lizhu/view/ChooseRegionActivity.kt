/*
 * Lets the user pick a province, then a city, then a district from three linked lists, and passes
 * the chosen values on to ChoosePostActivity. initView reads the intent extras, shows a loading
 * dialog and asks RegionPresenter for the region list. onGetAddress receives a YwpAddressBean and
 * builds one adapter per list. Tapping a province fills the city list from that bean, and tapping
 * a city fills the district list. The next-step button opens the post screen only once all three
 * codes are set.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.hunuo.chuanqi.http.RetrofitHttpApi.utils.VCommonApi
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.BaseRvAdapter
import com.quavolix.lizhu.adapter.ChooseAddressAdapter
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.RegionEntity
import com.quavolix.lizhu.presenter.RegionPresenter
import com.quavolix.lizhu.tools.HttpGsonResponseConverter
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import com.evdavia.addresspickerlib.YwpAddressBean
import java.util.TreeMap
import kotlinx.android.synthetic.main.activity_choose_region.*
import kotlinx.android.synthetic.main.activity_choose_region.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseRegionActivity : ToolbarActivity(), IChooseRegionView {

    private lateinit var chooseProvinceAdapter: ChooseAddressAdapter
    private lateinit var chooseCityAdapter: ChooseAddressAdapter
    private lateinit var chooseDistriceAdapter: ChooseAddressAdapter
    private lateinit var postType: String
    private lateinit var regionPresenter: RegionPresenter
    /**
     * Each code holds the tapped item's n, or its i when from is "HomeFragment"; an empty string
     * means that level has no selection yet.
     */
    private var provinceCode: String = ""
    private var cityCode: String = ""
    private var districtCode: String = ""
    private var provinces = arrayListOf<YwpAddressBean.AddressItemBean>()
    private var citys = arrayListOf<YwpAddressBean.AddressItemBean>()
    private var districts = arrayListOf<YwpAddressBean.AddressItemBean>()
    /**
     * -1 means nothing is selected in that list, so no earlier item needs to be cleared on the
     * next tap.
     */
    private var lastProvincePosition: Int = -1
    private var lastCityPosition: Int = -1
    private var lastDistrictPosition: Int = -1
    private var from: String = ""
    private lateinit var loadingDialog: LoadingDialog

    override fun initView(savedInstanceState: Bundle?) {
        iv_prev_step2.visibility = View.VISIBLE
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        try {
            // getStringExtra returns null for a missing extra, and assigning null to a non-null
            // String throws; the catch swallows that, leaving from as "" and postType unassigned.
            if (!TextUtils.isEmpty(intent.getStringExtra("from"))) {
                from = intent.getStringExtra("from")
            }
            if (!TextUtils.isEmpty(from) && from == "HomeFragment") {
                layout_toolbar.tv_next_step.visibility = View.VISIBLE
            }
            postType = intent.getStringExtra("posts_type")
        } catch (e: Exception) {
        }

        val red = Color.parseColor("#FF0000")
        tv_next_step.setOnClickListener(this)
        iv_prev_step2.setOnClickListener(this)
        tv_next_step.visibility = View.VISIBLE
        tv_next_step.setTextColor(red)
        iv_prev_step2.setTextColor(red)
        regionPresenter = RegionPresenter(this, this)
        loadingDialog.show()
        // Close the dialog if the region list hasn't arrived within 20 seconds
        Handler().postDelayed(Runnable {
            loadingDialog.close()
        }, 20 * 1000)
        regionPresenter.getRegionList()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack, R.id.iv_prev_step2 -> back()
            R.id.tv_next_step -> {
                // All three levels are required. For example, with a province and city chosen but
                // no district tapped, a toast is shown instead of navigating.
                if (!TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(districtCode)) {
                    startActivity(Intent(this, ChoosePostActivity::class.java).putExtra("is_edit_post_pager", false).putExtra("posts_type", postType).putExtra("province", provinceCode).putExtra("city", cityCode).putExtra("area", districtCode).putExtra("from", from))
                } else {
                    ToastUtils.showToast(this, "请选择地区")
                }
            }
        }
    }

    /**
     * Items are appended to provinces, so a second call would list every province twice.
     */
    override fun onGetAddress(addressBean: YwpAddressBean) {
        loadingDialog.close()
        provinces.addAll(addressBean.province)

        chooseProvinceAdapter = ChooseAddressAdapter(this, provinces)
        listProvince.adapter = chooseProvinceAdapter
        chooseProvinceAdapter.onItemClickListener = (object : BaseRvAdapter.OnItemClickListener {
            override fun onItemChildClick(childView: View, position: Int) {
            }

            override fun onItemClick(itemView: View, position: Int) {
                // A new province makes any earlier district belong to another province, so the
                // district list is hidden and its code cleared.
                listDistrict.visibility = View.INVISIBLE
                districtCode = ""
                // Single selection: the tapped item is marked here, and the one at
                // lastProvincePosition is cleared below unless it is the tapped one.
                provinces[position].isSelect = true
                provinceCode = provinces[position].n
                if (!TextUtils.isEmpty(from) && from == "HomeFragment") {
                    provinceCode = provinces[position].i
                }
                // Reset so that an index from the previous city list is never used to deselect an
                // entry in the new list.
                lastCityPosition = -1
                citys.clear()
                // Filters the full city list by parent. If addressBean.city has 5 entries and 2
                // have p equal to the tapped province's i, citys ends with those 2, each
                // unselected.
                addressBean.city.forEach {
                    if (it.p == provinces[position].i) {
                        it.isSelect = false
                        citys.add(it)
                    }
                    // chooseCityAdapter is assigned further down in onGetAddress, but this runs
                    // only on a tap after onGetAddress has returned, so the lateinit is already
                    // set.
                    chooseCityAdapter.notifyDataSetChanged()
                }
                // Keeps one selection. With lastProvincePosition 2, tapping 5 clears item 2;
                // tapping 2 again leaves it selected.
                if (lastProvincePosition != -1 && lastProvincePosition != position) {
                    provinces[lastProvincePosition].isSelect = false
                }
                lastProvincePosition = position
                chooseProvinceAdapter.notifyDataSetChanged()
            }
        })

        chooseCityAdapter = ChooseAddressAdapter(this, citys)
        listCity.adapter = chooseCityAdapter
        chooseCityAdapter.onItemClickListener = (object : BaseRvAdapter.OnItemClickListener {
            override fun onItemChildClick(childView: View, position: Int) {
            }

            override fun onItemClick(itemView: View, position: Int) {
                // The district list is shown again here after a province tap hid it.
                listDistrict.visibility = View.VISIBLE
                citys[position].isSelect = true
                cityCode = citys[position].n
                if (!TextUtils.isEmpty(from) && from == "HomeFragment") {
                    cityCode = citys[position].i
                }
                districtCode = ""
                lastDistrictPosition = -1
                districts.clear()
                // Same parent filter as for cities: districts whose p equals the tapped city's i,
                // each reset to unselected.
                addressBean.district.forEach {
                    if (it.p == citys[position].i) {
                        it.isSelect = false
                        districts.add(it)
                    }
                    chooseDistriceAdapter.notifyDataSetChanged()
                }
                if (lastCityPosition != -1 && lastCityPosition != position) {
                    citys[lastCityPosition].isSelect = false
                }
                lastCityPosition = position
                chooseCityAdapter.notifyDataSetChanged()
            }
        })

        chooseDistriceAdapter = ChooseAddressAdapter(this, districts)
        listDistrict.adapter = chooseDistriceAdapter
        chooseDistriceAdapter.onItemClickListener = (object : BaseRvAdapter.OnItemClickListener {
            override fun onItemChildClick(childView: View, position: Int) {
            }

            override fun onItemClick(itemView: View, position: Int) {
                // Marks the tapped district first; the check below then clears the previous one
                // unless it is the same position.
                districts[position].isSelect = true
                districtCode = districts[position].n
                if (!TextUtils.isEmpty(from) && from == "HomeFragment") {
                    districtCode = districts[position].i
                }
                if (lastDistrictPosition != -1 && lastDistrictPosition != position) {
                    districts[lastDistrictPosition].isSelect = false
                }
                lastDistrictPosition = position
                chooseDistriceAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Builds a Retrofit call with an empty TreeMap of parameters and enqueues it; both callbacks
     * close the loading dialog.
     */
    fun getRegionList() {
        var retrofit = RetrofitUtils.instanceV!!
        var api = retrofit.create(VCommonApi::class.java)
        val params = TreeMap<String, String>()
        var call = api?.getRegionListV(params)
        call!!.enqueue(object : Callback<RegionEntity> {
            override fun onResponse(call: Call<RegionEntity>, response: Response<RegionEntity>) {
                try {
                    loadingDialog.close()
                    // A null body makes the !! throw, and the catch swallows it, so nothing
                    // reaches the user.
                    if (response.body()!!.code == HttpGsonResponseConverter.OK) {
                        response.body()!!.data
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<RegionEntity>, t: Throwable) {
                try {
                    loadingDialog.close()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Left empty; nothing is done when a post succeeds on this screen.
     */
    override fun onPostSuccess(value: BaseEntity) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_region
    }

    override fun getToolBarTitle(): Int {
        return R.string.choose_address
    }
}
