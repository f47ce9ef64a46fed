package com.dravario.activity;

public class PositionInfoActivity extends BaseActivity {
}
